/*
 * Holds the fixed stamp catalogue, plus each stamp's owned flag and the recent-use list, which
 * live in a private SharedPreferences file named stamps. getAllStamps walks the stampResIds table
 * row by row, then column by column, so positions are stable: with four stamps in each row,
 * position = creator * 4 + index. Ownership is stored per stamp under owned_creator_index keys. As
 * with AppPreferences, init must run before getInstance is used.
 */
package org.garvivo.android.sutekitwsticker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class StampRepository {

    // One row a creator, one stamp a column.
    public static final int[][] stampResIds = {
            {R.drawable.stamp_0_0, R.drawable.stamp_0_1, R.drawable.stamp_0_2, R.drawable.stamp_0_3},
            {R.drawable.stamp_1_0, R.drawable.stamp_1_1, R.drawable.stamp_1_2, R.drawable.stamp_1_3},
            {R.drawable.stamp_2_0, R.drawable.stamp_2_1, R.drawable.stamp_2_2, R.drawable.stamp_2_3},
    };

    /**
     * Identifies a stamp by its row (creator) and column (index) in stampResIds. Compare instances
     * by these two fields, as findPosition does, not by reference.
     */
    public static class StampId {
        public final int creator;
        public final int index;

        public StampId(int creator, int index) {
            this.creator = creator;
            this.index = index;
        }
    }

    public static class CreatorInfo {
        public final int stampCount;

        CreatorInfo(int stampCount) {
            this.stampCount = stampCount;
        }
    }

    private static StampRepository instance;

    private final SharedPreferences prefs;

    private StampRepository(Context context) {
        prefs = context.getSharedPreferences("stamps", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new StampRepository(context);
    }

    public static StampRepository getInstance() {
        return instance;
    }

    /**
     * Gives 0 up to the row length minus one, which is 0..3 for every row here. A creator outside
     * the table throws ArrayIndexOutOfBoundsException.
     */
    public List<Integer> getStampIndexes(int creator) {
        List<Integer> indexes = new ArrayList<>();
        for (int index = 0; index < stampResIds[creator].length; index++) {
            indexes.add(index);
        }
        return indexes;
    }

    public List<StampId> getStampsByCreator(int creator) {
        List<StampId> stamps = new ArrayList<>();
        for (int index : getStampIndexes(creator)) {
            stamps.add(new StampId(creator, index));
        }
        return stamps;
    }

    /**
     * Three rows of four give 12 stamps, with (1,1) at position 5.
     */
    public List<StampId> getAllStamps() {
        List<StampId> stamps = new ArrayList<>();
        for (int creator = 0; creator < stampResIds.length; creator++) {
            stamps.addAll(getStampsByCreator(creator));
        }
        return stamps;
    }

    // null for a creator that does not exist
    public CreatorInfo getCreatorInfo(int creator) {
        if (creator < 0 || creator >= stampResIds.length) {
            return null;
        }
        return new CreatorInfo(stampResIds[creator].length);
    }

    public boolean isOwned(int creator, int index) {
        // A stamp whose key was never written reads as not owned.
        return prefs.getBoolean("owned_" + creator + "_" + index, false);
    }

    public void setOwned(int creator, int index, boolean owned) {
        prefs.edit().putBoolean("owned_" + creator + "_" + index, owned).apply();
    }

    // The position of the stamp in stamps, or -1 when it is not there.
    public static int findPosition(List<StampId> stamps, int creator, int index) {
        for (int position = 0; position < stamps.size(); position++) {
            StampId id = stamps.get(position);
            if (id.creator == creator && id.index == index) {
                return position;
            }
        }
        return -1;
    }

    // Most recent first, each stamp once; saved as "creator_index" keys joined by commas.
    public List<StampId> getRecentStamps() {
        List<StampId> stamps = new ArrayList<>();
        // Empty entries are skipped, so a list that was never written gives an empty result.
        for (String key : prefs.getString("recent", "").split(",")) {
            if (!key.isEmpty()) {
                String[] parts = key.split("_");
                // Each key must hold two integers joined by an underscore. Anything else throws,
                // either from parseInt or from the array index.
                stamps.add(new StampId(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
            }
        }
        return stamps;
    }

    /**
     * Rebuilds the list with this key first, followed by the old keys minus any copy of it. Using
     * (2,3), (0,1) and (2,3) in turn gives 2_3, then 0_1,2_3, then 2_3,0_1.
     */
    public void markStampUsed(int creator, int index) {
        String key = creator + "_" + index;
        StringBuilder recent = new StringBuilder(key);
        for (String used : prefs.getString("recent", "").split(",")) {
            if (!used.isEmpty() && !used.equals(key)) {
                recent.append(',').append(used);
            }
        }
        prefs.edit().putString("recent", recent.toString()).apply();
    }
}
