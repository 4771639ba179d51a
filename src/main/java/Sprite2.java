/*
 * Wraps a Sprite held in map and forwards frame, animation and drawing calls to it, while the
 * visible flag gates painting and tick totals. Bounds come back in a four-int array that the
 * caller supplies. animate keeps its own frame index and tick counter for each animation,
 * allocated on first use, so each Sprite2 advances its animations on its own.
 */
import javax.microedition.lcdui.Graphics;

final class Sprite2 {

    int width = 100;
    int height = 100;
    public Sprite map = null;
    public boolean visible = true;
    int[] frameIndex;
    int[] frameTicks;

    final void setPalette(int palette)
    {
        map.setPalette(palette);
    }

    final void setModuleMap(int mapId, byte[] data)
    {
        map.setModuleMap(mapId, data);
    }
    final void select(int mapIndex)
    {
        // The sprite in slot 3 of GameScreen.sprites ignores the requested map and selects -1.
        if(this == GameScreen.sprites[3])
            mapIndex = -1;
        map.setMapIndex(mapIndex);
    }

    final int totalTicks(int group)
    {
        int result = 0;
        // An invisible sprite reports -1 instead of a tick total, which callers can tell apart
        // from the 0 of an empty animation.
        if(!visible)
            return -1;
        int count = frameCount(group);
        for(int f = 0; f < count; f++)
            result += frameLength(group, f);

        return result;
    }

    final int frameLength(int group, int seqnum)
    {
        if(!isValidAnim(group))
        {
            return 0;
        } else
        {
            return map.getCellTicks(group, seqnum);
        }
    }

    private boolean isValidAnim(int anim)
    {
        // Valid animation indices run from 0 to one less than the map's animation count.
        return anim < 0 || anim >= map.getAnimCount() ? false : true;
    }

    final int getFrameId(int anim, int aframe)
    {
        return map.getCellFrame(anim, aframe);
    }

    final int frameCount(int group)
    {
        return map.getAnimCellCount(group);
    }

    final int getFrameWidth(int frame)
    {
        return map.getBoundsWidth(frame);
    }

    final int getFrameHeight(int frame)
    {
        return map.getBoundsHeight(frame);
    }

    /**
     * Fills bounds as left, top, right, bottom for one cell of an animation frame. A rect of -1
     * asks the map for the whole cell, and an invalid anim leaves bounds untouched.
     */
    final void computeBounds(int bounds[], int anim, int aframe, int rect, int flip)
    {
        if(!isValidAnim(anim))
            return;
        int frame = map.getCellFrame(anim, aframe);
        int rectCount = map.getFrameRectCount(frame);
        // A rect index at or past the frame's rectangle count zeroes all four entries.
        if(rectCount <= rect)
        {
            for(int i = 0; i < 4; i++)
                bounds[i] = 0;

            return;
        }
        if(rect != -1)
        {
            map.getCellPosition(anim, aframe, rect, bounds, flip);

            int px = bounds[0];
            int py = bounds[1];
            int w = bounds[2];
            int h = bounds[3];
            int mirror = map.getCellTransform(anim, aframe);
            int shiftX = map.getCellDx(anim, aframe);
            int shiftY = map.getCellDy(anim, aframe);
            // Flip bit 1 mirrors horizontally and bit 2 vertically, so the cell's offset is
            // negated on each flipped axis.
            if((flip & 1) != 0)
                shiftX = -shiftX;
            if((flip & 2) != 0)
                shiftY = -shiftY;
            // Transform bit 4 rotates the rectangle before flips and offsets: with px 2, py 3, w 4
            // and h 5 it becomes left -8, top 2, right -3, bottom 6.
            if((mirror & 4) != 0)
            {
                bounds[0] = px;
                bounds[2] = px + w;
                bounds[1] = py;
                bounds[3] = py + h;
                int tmp = bounds[3];
                bounds[3] = bounds[2];
                bounds[2] = -bounds[1];
                bounds[1] = bounds[0];
                bounds[0] = -tmp;
                // This step comes down to negating and swapping the two edges, so left -8 and
                // right -3 become 3 and 8.
                if((flip & 1) != 0)
                {
                    tmp = bounds[0];
                    bounds[0] = -(bounds[2] - px) - px;
                    bounds[2] = -(tmp - px) - px;
                }
                if((flip & 2) != 0)
                {
                    tmp = bounds[1];
                    bounds[1] = -(bounds[3] - py) - py;
                    bounds[3] = -(tmp - py) - py;
                }
                bounds[0] += shiftX;
                bounds[2] += shiftX;
                bounds[1] += shiftY;
                bounds[3] += shiftY;
            } else
            {
                // Without rotation, the position and size are turned into edges moved by the
                // offset.
                bounds[0] = px + shiftX;
                bounds[2] = px + w + shiftX;
                bounds[1] = py + shiftY;
                bounds[3] = py + h + shiftY;
            }
        } else
        {
            map.getCellBounds(bounds, anim, aframe, 0, 0, flip);
        }
    }

    final void fillBounds(int area[], int frame, int rect, int flags)
    {
        if(!visible)
            return;
        map.getFrameRect(frame, rect, area, flags);
    }

    /**
     * Subtracting the anchor places the image's anchor point at cx, cy.
     */
    final void drawAt(Graphics g, int anim, int aframe, int cx, int cy, int transform, int anchorX, int anchorY)
    {
        if(!visible)
            return;
        map.paint(g, anim, aframe, cx - anchorX, cy - anchorY, transform);
    }

    final void drawShifted(Graphics g, int frame, int cx, int cy, int mirror, int anchorX, int anchorY)
    {
        if(!visible)
            return;
        map.paintFrame(g, frame, cx - anchorX, cy - anchorY, mirror, 0, 0);
    }

    final void animate(Graphics g, int anim, boolean flag, int x, int y, int cy)
    {
        if(!isValidAnim(anim))
            return;
        if(frameIndex == null)
        {
            // Both counter arrays get one slot per animation, sized to the map's animation count
            // on the first call.
            int seqCount = map.getAnimCount();
            frameIndex = new int[seqCount];
            frameTicks = new int[seqCount];
        }
        // A negative tick count freezes that animation, and nothing is drawn.
        if(frameTicks[anim] < 0)
            return;
        int len = frameLength(anim, frameIndex[anim]);
        if(len == 0)
            return;
        // Each call draws once and counts one tick. A frame of length 3 is drawn on three calls;
        // on the next call the tick resets to 1 and the next frame is shown, wrapping to 0 after
        // the last frame.
        if(frameTicks[anim]++ >= len)
        {
            frameTicks[anim] = 1;
            frameIndex[anim]++;
            if(frameIndex[anim] >= frameCount(anim))
                frameIndex[anim] = 0;
        }
        drawAt(g, anim, frameIndex[anim], x, y, 0, 0, 0);
    }
}
