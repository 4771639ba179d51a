import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable
{
  private static Image cachedImage;
  private static byte[] soundData;
  public static int cameraX;
  public static int cameraY;
  private static int cameraStepX;
  private static int cameraStepY;
  public static Actor activeEntity;
  public static int ammo2;
  public static int mapOriginY;
  public static int focusTimer;
  public static int levelStage;
  public static int maxY;
  public static int screenMode;
  private static int[] cinematicTable;
  private static int[] counterTable;
  static final int[] searchTable;
  public static byte textPageType;
  private static boolean fadeIn;
  private static int fadeMax;
  public static int resetCounter;
  public static boolean fadeOut;
  public static int adjustVolume;
  public static int fadeLevel;
  private static int[] commandLengths;
  private static final int[] paletteTable;
  private static final int[] colorTable;
  private static final int[] shadeTable;
  public static int attemptCount;
  private static Actor selectedActor;
  static boolean drawHud;
  public static boolean introShown;
  public static int levelWidth;
  public static int levelHeight;
  private static byte[][][] cinematicTracks;
  private static short[] cinematicIds;
  private static short[] lastCommandTime;
  private static int[][] activeCommandIndex;
  private static boolean isBusy;
  public static boolean finished;
  private static int currentCinematic;
  private static boolean skippable;
  private static byte[] fadeData;
  public static Actor player;
  private static int dragDeltaX;
  private static boolean isFocusLocked;
  private static int dragStartX;
  private static int dragStartY;
  private static int dragDeltaY;

  private static void updateCinematics()
  {
    cameraStepX = 0;
    cameraStepY = 0;
    Actor pendingActor = null;
    if (skippable && wasKeyPressed(131072))
      isBusy = true;
    for (int index = 0; index < cinematicIds.length; index++)
      if (lastCommandTime[index] >= 0)
      {
        boolean allDone = true;
        byte[][] channels = cinematicTracks[index];
        short currentTime = lastCommandTime[index]++;
        StringBuffer sb = new StringBuffer();
        sb.append("current_frame_time: ").append(currentTime);
        for (int channel = 0; channel < channels.length; channel++)
        {
          Actor actor = null;
          int tmpIndex = 0;
          byte[] commands = channels[channel];
          byte type = commands[0];
          switch (type)
          {
            case 0:
              focusTimer--;
            case 1:
              if (activeEntity != null)
                player.refreshView();
              break;
            default:
              break;
          }
          if (activeCommandIndex[index][channel] < commands.length - 2)
          {
            switch (type)
            {
              case 1:
                finished = true;
                break;
              case 2:
              {
                int objectId = (commands[2] & 0xff) + ((commands[3] & 0xff) << 8);
                actor = findObjectById(objectId);
                if (actor != null)
                {
                  addToCache(actor);
                  break;
                }
                continue;
              }
              case 3:
              {
                short uniqueId = (short) ((commands[2] & 0xff) + ((commands[3] & 0xff) << 8));
                int id = (uniqueId << 16) + (index << 8) + channel;
                actor = findCachedById(id);
                if (actor == null)
                {
                  player.spawn(0, uniqueId, 0, 200);
                  actor = Actor.lastSpawned;
                  Actor.lastSpawned = null;
                  actor.cacheId = id;
                  actor.enabled = false;
                  addToCache(actor);
                }
                break;
              }
              default:
                break;
            }
            int pos = activeCommandIndex[index][channel];
            int targetX = 0;
            int targetY = 0;
            short targetScale = 0;
            short moveEnd = -1;
            short scaleEnd = -1;
            // each step: its frame time, the number of commands, then the commands
            short commandTime = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
            pos += 2;
            int commandCount = commands[pos++];
            for (int cmd = 0; cmd < commandCount; cmd++)
            {
              int opcode = commands[pos++] & 0xff;
              if (opcode >= 100 && opcode != 109 && opcode != 110)
              {
                // these commands run only on their exact frame and have a fixed length
                int start = pos;
                int argPos = pos;
                int length = mapKey(opcode);
                if (currentTime == commandTime)
                  switch (opcode)
                  {
                    case 100:
                    {
                      short objectId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short x = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short y = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      findObjectById(objectId).moveTo(x, y);
                      break;
                    }
                    case 101:
                    {
                      short cinematicId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (currentCinematic != -2)
                        currentCinematic = findCinematicIndex(cinematicId);
                      else
                        currentCinematic = -1;
                      break;
                    }
                    case 102:
                    {
                      short soundId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short soundParam = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (!isBusy)
                        if (soundId <= 8)
                          changeMusic(soundId, soundParam);
                        else
                          playSound(soundId, soundParam, 0);
                      break;
                    }
                    case 104:
                    {
                      short axis = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      startShakeAxis(axis, true, axis);
                      break;
                    }
                    case 105:
                    {
                      short pageType = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short pageId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short pageParam = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (!isBusy)
                        switch (pageType)
                        {
                          case 1:
                            showTextPage(pageId, findModeSlot(), pageParam);
                            break;
                          default:
                            if (loadTextPage(pageType, findModeSlot(), pageId, pageParam))
                              setState(19);
                            break;
                        }
                      break;
                    }
                    case 111:
                      actor.flags = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8)
                          + ((commands[argPos + 2] & 0xff) << 16) + ((commands[argPos + 3] & 0xff) << 24);
                      break;
                    case 112:
                      actor.setVisible((short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8)) != 0);
                      break;
                    case 113:
                    {
                      int param = commands[argPos] & 0xff;
                      short value = (short) ((commands[argPos + 1] & 0xff) + ((commands[argPos + 2] & 0xff) << 8));
                      if (param == 255)
                        actor.behavior = value;
                      else
                        actor.params[param] = value;
                      if (param == 2)
                        actor.setPosition(actor.params[2] << 8, actor.fixedY);
                      if (param == 3)
                        actor.setPosition(actor.fixedX, actor.params[3] << 8);
                      if (param == 6)
                        actor.flags = value;
                      break;
                    }
                    case 114:
                    {
                      short actionA = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short actionB = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short actionC = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      actor.performAction(actionA, actionB, actionC, actor);
                      break;
                    }
                    case 115:
                      switch (commands[argPos] & 0xff)
                      {
                        case 0:
                          actor.speedX = 0;
                          actor.speedY = 0;
                          break;
                        case 1:
                          actor.speedX = 0;
                          break;
                        case 2:
                          actor.speedY = 0;
                          break;
                        default:
                          break;
                      }
                      break;
                    case 116:
                      if ((commands[argPos] & 0xff) == 0)
                        drawHud = false;
                      else
                        drawHud = true;
                      break;
                    case 118:
                      if (actor == activeEntity)
                        activeEntity = null;
                      actor.setActive(false);
                      actor.flags |= 0x200;
                      removeFromCache(actor);
                      actor.changeState(1);
                      break;
                    case 119:
                    {
                      int value = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      isFocusLocked = false;
                      dragDeltaX = value;
                      dragDeltaY = 0;
                      break;
                    }
                    case 120:
                      dragStartX = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      dragStartY = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (isFocusLocked)
                      {
                        if (dragStartX != 0)
                        {
                          resetActors();
                          playCinematic(findCinematicIndex(dragStartX));
                        }
                      }
                      else if (dragStartY != 0)
                      {
                        resetActors();
                        playCinematic(findCinematicIndex(dragStartY));
                      }
                      break;
                    case 121:
                      actor.setFacing((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      break;
                    case 122:
                    {
                      int value = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (value == 1)
                        actor.flags |= 0x20000;
                      else if (value == 0)
                        actor.flags &= ~0x20000;
                      break;
                    }
                    case 123:
                      actor.damage((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (actor.health <= 0)
                        actor.die();
                      break;
                    case 124:
                      actor.respawn();
                      break;
                    case 125:
                    {
                      int itemId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      player.dropItem(itemId);
                      if (player.heldItem != null && player.heldItem.type == 140)
                        player.heldItem = null;
                      break;
                    }
                    case 126:
                    {
                      int removalId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      Actor.registerRemoval(removalId);
                      actor.setActive(false);
                      removeFromCache(actor);
                      break;
                    }
                    case 127:
                    {
                      int targetId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      if (targetId > 0)
                        activeEntity = findObjectById(targetId);
                      ammo2 = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      mapOriginY = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      focusTimer = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      player.refreshView();
                      break;
                    }
                    case 128:
                      Actor.playAnimation(actor, (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (actor.type == 0)
                        Actor.playerAnimChanged = true;
                      break;
                    case 129:
                    {
                      int value = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (actor.type == 0)
                        actor.performAction(7, value, 0, null);
                      break;
                    }
                    case 130:
                    {
                      int param = commands[argPos] & 0xff;
                      short delta = (short) ((commands[argPos + 1] & 0xff) + ((commands[argPos + 2] & 0xff) << 8));
                      actor.params[param] += delta;
                      if (param == 2)
                        actor.setPosition(actor.params[2] << 8, actor.fixedY);
                      if (param == 3)
                        actor.setPosition(actor.fixedX, actor.params[3] << 8);
                      break;
                    }
                    case 131:
                    {
                      int enable = commands[argPos] & 0xff;
                      argPos++;
                      int effectA = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      int effectB = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      boolean effectFlag = (commands[argPos] & 0xff) == 1;
                      argPos++;
                      int effectC = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      int effectD = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (enable != 0)
                        Actor.startEffect(effectA, effectB, effectFlag, (short) effectC, (short) effectD);
                      else
                        Actor.stopEffect();
                      break;
                    }
                    case 132:
                    {
                      dragStartX = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      dragStartY = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      int anchorId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      Actor anchor = findObjectById(anchorId);
                      if (isFocusLocked)
                      {
                        if (dragStartX != 0)
                        {
                          resetActors();
                          if (anchor != null)
                          {
                            Actor.useOffset = true;
                            Actor.offsetX = anchor.posX;
                            Actor.offsetY = anchor.posY;
                          }
                          playCinematic(findCinematicIndex(dragStartX));
                        }
                      }
                      else if (dragStartY != 0)
                      {
                        resetActors();
                        if (anchor != null)
                        {
                          Actor.useOffset = true;
                          Actor.offsetX = anchor.posX;
                          Actor.offsetY = anchor.posY;
                        }
                        playCinematic(findCinematicIndex(dragStartY));
                      }
                      break;
                    }
                    default:
                      break;
                  }
                pos = start + length;
              }
              else
              {
                switch (opcode)
                {
                  case 11:
                  case 12:
                  case 21:
                  case 31:
                  case 41:
                  {
                    short x = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    short y = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    if (opcode == 11)
                      y = (short) y;
                    pos += 2;
                    if (currentTime <= commandTime)
                    {
                      targetX = x;
                      targetY = y;
                      if (opcode == 12)
                      {
                        targetX -= Layout.panelHalfWidth;
                        targetY -= Layout.panelHalfHeight;
                      }
                      if (opcode == 11 || opcode == 12)
                      {
                        if (targetX < 0)
                          targetX = 0;
                        else if (targetX > levelWidth - Layout.panelWidth)
                          targetX = levelWidth - Layout.panelWidth;
                        if (targetY < 0)
                          targetY = 0;
                        else if (targetY > levelHeight - Layout.panelHeight)
                          targetY = levelHeight - Layout.panelHeight;
                      }
                      moveEnd = commandTime;
                    }
                    if (type == 3 && currentTime == 0 && commandTime == 0)
                    {
                      actor.posX = x;
                      actor.posY = y;
                    }
                    continue;
                  }
                  case 13:
                  {
                    short channelRef = (short) (commands[pos] & 0xff);
                    pos++;
                    short targetId = (short) ((channels[channelRef][2] & 0xff) + ((channels[channelRef][3] & 0xff) << 8));
                    if (targetId > 0)
                      activeEntity = findObjectById(targetId);
                    ammo2 = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    mapOriginY = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    player.refreshView();
                    continue;
                  }
                  case 22:
                  case 32:
                  case 42:
                    if (commandTime <= currentTime)
                    {
                      int animation = commands[pos];
                      if (opcode == 22)
                        animation = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                      if (animation < 0)
                        animation += 256;
                      Actor.playAnimation(actor, animation);
                    }
                    if (opcode == 22)
                    {
                      pos += 2;
                      continue;
                    }
                    pos++;
                    continue;
                  case 23:
                  case 43:
                    if (commandTime <= currentTime)
                    {
                      int mask = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8)
                          + (commands[pos + 2] & 0xff) << 16 + ((commands[pos + 3] & 0xff) << 24);
                      actor.flags |= mask >> 16;
                      actor.enabled = (actor.flags & 1) != 0;
                    }
                    pos += 4;
                    continue;
                  case 24:
                  case 44:
                    if (commandTime <= currentTime)
                    {
                      int mask = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8)
                          + (commands[pos + 2] & 0xff) << 16 + ((commands[pos + 3] & 0xff) << 24);
                      actor.flags &= ~(mask >> 16);
                      actor.enabled = (actor.flags & 1) != 0;
                    }
                    pos += 4;
                    continue;
                  case 25:
                  {
                    short scale = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    if (currentTime <= commandTime)
                    {
                      targetScale = scale;
                      scaleEnd = commandTime;
                    }
                    continue;
                  }
                  case 34:
                  case 35:
                  case 36:
                  {
                    int objectId = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                    pos += 2;
                    pendingActor = findObjectById(objectId);
                    break;
                  }
                  case 37:
                  case 38:
                  case 39:
                    break;
                  case 109:
                  case 110:
                  {
                    short x = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    short y = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    if (Actor.anchorId != -1 || Actor.useOffset)
                    {
                      x += Actor.offsetX;
                      y += Actor.offsetY;
                    }
                    if (currentTime <= commandTime)
                    {
                      targetX = x;
                      targetY = y;
                      if (opcode == 110)
                      {
                        if (targetX < 0)
                          targetX = 0;
                        else if (targetX > levelWidth - Layout.panelWidth)
                          targetX = levelWidth - Layout.panelWidth;
                        if (targetY < 0)
                          targetY = 0;
                        else if (targetY > levelHeight - Layout.panelHeight)
                          targetY = levelHeight - Layout.panelHeight;
                      }
                      moveEnd = commandTime;
                    }
                    continue;
                  }
                  default:
                    continue;
                }
                // opcodes 34..39 carry one to three 16-bit values
                int argCount = (opcode - 34) % 3 + 1;
                int third = -1;
                int second = -1;
                int first = -1;
                if (argCount > 0)
                {
                  first = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                  pos += 2;
                }
                if (argCount >= 2)
                {
                  second = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                  pos += 2;
                }
                if (argCount >= 3)
                {
                  third = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                  pos += 2;
                }
                if (pendingActor != null)
                  pendingActor = null;
                else if (commandTime == currentTime)
                {
                  if (argCount == 1)
                  {
                    switch (first)
                    {
                      case 10:
                        player.die();
                        break;
                      case 11:
                        startShake(1, 23, 1);
                        resetShake();
                        break;
                      default:
                        break;
                    }
                  }
                  else if (argCount == 2)
                  {
                    switch (first)
                    {
                      case 0:
                        if (second != 0)
                          setFadeColor(colorForIndex(second), third);
                        else
                          attemptCount = Layout.screenHeight >> 1;
                        break;
                      case 1:
                        if (second != 0)
                          startFade(colorForIndex(second), third);
                        else
                          attemptCount = 20;
                        break;
                      case 2:
                        if (second != 0)
                          stopFade();
                        else
                          attemptCount = 0;
                        break;
                      case 3:
                        setState(15);
                        break;
                      case 4:
                        introShown = true;
                        break;
                      case 5:
                        fadeIn = true;
                        fadeMax = second;
                        break;
                      case 6:
                        fadeOut = false;
                        adjustVolume = 0;
                        fadeLevel = second;
                        break;
                      case 7:
                        fadeOut = false;
                        adjustVolume = 1;
                        fadeLevel = second;
                        break;
                      case 8:
                        setState(15);
                        break;
                      case 9:
                        setMaxCount(second);
                        break;
                      case 10:
                        player.die();
                        break;
                      case 11:
                        startShake(1, 23, 1);
                        resetShake();
                        break;
                      default:
                        break;
                    }
                  }
                }
              }
            }
            if (commandTime == currentTime)
              activeCommandIndex[index][channel] = pos;
            else if (commandTime < currentTime)
              activeCommandIndex[index][channel] = pos;
            if (activeCommandIndex[index][channel] < commands.length - 2)
              allDone = false;
            else if (type == 3)
              actor.changeState(8);
            // move toward the target so it is reached on the frame moveEnd
            if (moveEnd >= 0)
              if (type == 1)
              {
                cameraStepX = (targetX - cameraX) / (moveEnd - currentTime + 1);
                cameraX += cameraStepX;
                cameraStepY = (targetY - cameraY) / (moveEnd - currentTime + 1);
                cameraY += cameraStepY;
                drawGradientRect(cameraX, cameraY, 0, levelStage, maxY);
              }
              else if (actor != null)
              {
                int newX;
                int newY;
                if (actor.isScaled())
                {
                  newX = actor.posX + (targetX - actor.posX) / (moveEnd - currentTime + 1) * Actor.stepMultiplier;
                  newY = actor.posY + (targetY - actor.posY) / (moveEnd - currentTime + 1) * Actor.stepMultiplier;
                }
                else
                {
                  newX = actor.posX + (targetX - actor.posX) / (moveEnd - currentTime + 1);
                  newY = actor.posY + (targetY - actor.posY) / (moveEnd - currentTime + 1);
                }
                actor.setPosition(newX << 8, newY << 8);
                actor.updateBounds();
              }
            if (scaleEnd >= 0 && actor != null)
            {
              actor.scale += (targetScale - actor.scale) / (scaleEnd - currentTime + 1);
              actor.collisionScale = actor.shadowScale = actor.bounds.width = actor.bounds.height = actor.renderScale = actor.scale;
              actor.updateBounds();
            }
          }
        }
        if (allDone)
        {
          finishTrack(index);
          if (currentCinematic >= 0 && !isBusy)
          {
            playCinematic(currentCinematic);
            byte[][] nextChannels = cinematicTracks[index];
            for (int channel = 0; channel < nextChannels.length; channel++)
            {
              byte[] data = nextChannels[channel];
              // the last two bytes hold the offset to restart from
              activeCommandIndex[index][channel] = (data[data.length - 2] & 0xff) + ((data[data.length - 1] & 0xff) << 8);
            }
          }
        }
      }
  }
}
