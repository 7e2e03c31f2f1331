// Stand-in for the ad-mediation SDK's placement (obfuscated c.e.d.o1.l): a name, a reward name and an amount.
package c.e.d.o1;

public class l {
    private final String name;
    private final String rewardName;
    private final int amount;

    public l(String name, String rewardName, int amount) {
        this.name = name;
        this.rewardName = rewardName;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return name + " (" + amount + " " + rewardName + ")";
    }
}
