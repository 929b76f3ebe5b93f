/*
 * Picks bonus stamps from the repository's ownership state and records, through AppPreferences,
 * which bonus type was shown.
 */
package org.garvivo.android.sutekitwsticker;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.sutekitwsticker.StampRepository.StampId;

public class BonusManager {

    // The first four stamps not yet owned, in getAllStamps order; fewer when fewer remain.
    public static List<StampId> getBonusStamps() {
        List<StampId> bonusStamps = new ArrayList<>();
        for (StampId id : StampRepository.getInstance().getAllStamps()) {
            // The size check alone caps the list, and the loop still visits every stamp. With only
            // (0,1) owned, the result is (0,0), (0,2), (0,3), (1,0).
            if (bonusStamps.size() < 4 && !StampRepository.getInstance().isOwned(id.creator, id.index)) {
                bonusStamps.add(id);
            }
        }
        return bonusStamps;
    }

    public static void markBonusShown(int type) {
        AppPreferences.getInstance().setBonusShown(type);
    }
}
