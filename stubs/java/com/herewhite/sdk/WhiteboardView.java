// Stands in for the whiteboard SDK's board view: a plain View that draws nothing; it keeps the room or
// replay it shows.
package com.herewhite.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WhiteboardView extends View {
    Room room;
    Player player;

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Room getRoom() {
        return room;
    }

    public Player getPlayer() {
        return player;
    }
}
