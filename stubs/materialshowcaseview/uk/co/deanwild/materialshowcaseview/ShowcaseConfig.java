/*
 * Stand-in for ShowcaseConfig of the "materialshowcaseview" library, which no registry here
 * serves: settings shared by the items of a MaterialShowcaseSequence.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long delay;

    /** Pause, in milliseconds, before each item of the sequence shows. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
