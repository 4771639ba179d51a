import javax.microedition.lcdui.Graphics;

final class Sprite2 {

    int width = 100;
    int height = 100;
    public Sprite map = null;
    public boolean visible = true;
    int[] frameIndex;
    int[] frameTicks;

    final void setLayer(int map_)
    {
        map.setPalette(map_);
    }

    final void setData(int map_, byte[] data)
    {
        map.setModuleMap(map_, data);
    }
    final void select(int g)
    {
        if(this == GameScreen.sprites[3])
            g = -1;
        map.setMapIndex(g);
    }

    final int totalFrames(int group)
    {
        int result = 0;
        if(!visible)
            return -1;
        int count = frameCount(group);
        for(int f = 0; f < count; f++)
            result += frameLength(group, f);

        return result;
    }

    final int frameLength(int group, int seqnum)
    {
        if(!isValidIndex(group))
        {
            return 0;
        } else
        {
            return map.getCellValue(group, seqnum);
        }
    }

    private boolean isValidIndex(int i)
    {
        return i < 0 || i >= map.getBlobSize() ? false : true;
    }

    final int getTileAt(int containerId, int id)
    {
        return map.getCellFlags(containerId, id);
    }

    final int frameCount(int group)
    {
        return map.getGroup(group);
    }

    final int getOffsetX(int templateID)
    {
        return map.getBoundsWidth(templateID);
    }

    final int getOffsetY(int templateID)
    {
        return map.getBoundsHeight(templateID);
    }

    final void computeBounds(int bounds[], int faceId, int frameId, int placement, int flip)
    {
        if(!isValidIndex(faceId))
            return;
        int stripId = map.getCellFlags(faceId, frameId);
        int len = map.getFrameSpan(stripId);
        if(len <= placement)
        {
            for(int i = 0; i < 4; i++)
                bounds[i] = 0;

            return;
        }
        if(placement != -1)
        {
            map.getCellPosition(faceId, frameId, placement, bounds, flip);

            int px = bounds[0];
            int py = bounds[1];
            int w = bounds[2];
            int h = bounds[3];
            int mirror = map.getCellNibble(faceId, frameId);
            int shiftX = map.getCellDx(faceId, frameId);
            int shiftY = map.getCellDy(faceId, frameId);
            if((flip & 1) != 0)
                shiftX = -shiftX;
            if((flip & 2) != 0)
                shiftY = -shiftY;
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
                bounds[0] = px + shiftX;
                bounds[2] = px + w + shiftX;
                bounds[1] = py + shiftY;
                bounds[3] = py + h + shiftY;
            }
        } else
        {
            map.getCellBounds(bounds, faceId, frameId, 0, 0, flip);
        }
    }

    final void fillBounds(int area[], int moduleIndex, int seqnum, int shiftX)
    {
        if(!visible)
            return;
        map.getFrameBoundsInto(moduleIndex, seqnum, area, shiftX);
    }

    final void drawAt(Graphics g, int flags, int mirror, int cx, int cy, int selectAnim, int anchorX, int anchorY)
    {
        if(!visible)
            return;
        map.paint(g, flags, mirror, cx - anchorX, cy - anchorY, selectAnim);
    }

    final void drawShifted(Graphics g, int flags, int cx, int cy, int mirror, int anchorX, int anchorY)
    {
        if(!visible)
            return;
        map.paintFrame(g, flags, cx - anchorX, cy - anchorY, mirror, 0, 0);
    }

    final void animate(Graphics g, int containerId, boolean flag, int mirror, int cx, int cy)
    {
        if(!isValidIndex(containerId))
            return;
        boolean wasVisible = visible;
        if(frameIndex == null)
        {
            int seqCount = map.getBlobSize();
            frameIndex = new int[seqCount];
            frameTicks = new int[seqCount];
        }
        if(frameTicks[containerId] < 0)
            return;
        int len = frameLength(containerId, frameIndex[containerId]);
        if(len == 0)
            return;
        if(frameTicks[containerId]++ >= len)
        {
            frameTicks[containerId] = 1;
            frameIndex[containerId]++;
            if(frameIndex[containerId] >= frameCount(containerId))
                frameIndex[containerId] = 0;
        }
        drawAt(g, containerId, frameIndex[containerId], mirror, cx, 0, 0, 0);
    }
}
