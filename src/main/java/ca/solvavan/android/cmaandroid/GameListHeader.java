/*
 * Decides where a grouped game list needs section headers and builds their text. headerRequired
 * compares two neighbouring games on each active grouping field (user, platform or format) to
 * decide whether a new section starts. The second constructor turns one game's values for those
 * fields into header strings, which getCombinedHeader joins with " - ".
 */
package ca.solvavan.android.cmaandroid;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GameListHeader {
    private int mPosition;
    private List<String> mHeaders;

    /**
     * The result is always ordered user, platform, format, whatever the order of groupBy; for
     * example, groupBy [format, user] gives [the game's user, the game's format].
     */
    private static List<String> generateHeaders(Game game, List<String> groupBy) {
        List<String> headers = new ArrayList<>(groupBy.size());
        if (groupBy.contains("user")) {
            headers.add(game.getUser());
        }
        if (groupBy.contains("platform")) {
            headers.add(game.getPlatform());
        }
        if (groupBy.contains("format")) {
            headers.add(game.getFormat());
        }
        return headers;
    }

    public static boolean headerRequired(Game game1, Game game2, List<String> groupBy) {
        boolean required;

        if (game1 != null && game2 != null) {
            // Only grouped fields count, so two games on different platforms need no header when
            // only user is grouped.
            required = ((!game1.getUser().equals(game2.getUser()) && groupBy.contains("user")) ||
                    (!game1.getPlatform().equals(game2.getPlatform()) && groupBy.contains("platform")) ||
                    (!game1.getFormat().equals(game2.getFormat()) && groupBy.contains("format")));
        } else {
            // Without a neighbour to compare against, a header is needed whenever grouping is active
            required = !groupBy.isEmpty();
        }
        return required;
    }

    public GameListHeader(int position, List<String> headers) {
        mPosition = position;
        mHeaders = headers;
    }

    public GameListHeader(int position, Game game, List<String> groupBy) {
        this(position, generateHeaders(game, groupBy));
    }

    public int getPosition() {
        return mPosition;
    }

    public List<String> getHeaders() {
        return mHeaders;
    }

    public String getCombinedHeader() {
        return TextUtils.join(" - ", getHeaders());
    }
}
