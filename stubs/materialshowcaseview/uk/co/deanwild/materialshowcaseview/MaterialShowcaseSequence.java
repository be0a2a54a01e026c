/*
 * Stand-in for MaterialShowcaseSequence of the "materialshowcaseview" library, which no registry
 * here serves. Shows its items one after another; how far the user got is kept under the
 * sequence id, so a finished (or skipped) sequence does not show again until resetAll.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        if (config != null) {
            item.setDelay(config.getDelay());
        }
        items.add(item);
        return this;
    }

    public void start() {
        showFrom(prefs().getInt(key(), 0));
    }

    private void showFrom(final int index) {
        if (index < 0 || index >= items.size() || activity.isFinishing()) {
            return;
        }
        MaterialShowcaseView item = items.get(index);
        item.setSequenceListener(new MaterialShowcaseView.SequenceListener() {
            @Override
            public void onDismissed() {
                prefs().edit().putInt(key(), index + 1).apply();
                showFrom(index + 1);
            }

            @Override
            public void onSkipped() {
                prefs().edit().putInt(key(), -1).apply();
            }
        });
        item.show(activity);
    }

    private SharedPreferences prefs() {
        return MaterialShowcaseView.prefs(activity);
    }

    private String key() {
        return "sequence_" + sequenceId;
    }
}
