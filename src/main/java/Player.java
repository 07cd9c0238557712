/**
 * Keeps the player's grid cell, pixel position, movement and death animation as static state
 * shared with the game loop. initSets must run before draw, which draws the sets it builds, and
 * setPosition places the player on a 20-pixel cell. Each updateInput call advances a move in
 * progress by two pixels, maps Game.pendingKey to a direction, asks tryStep whether the next tile
 * can be entered (handling doors, key pickups and the exit along the way), and lets startMove
 * commit the new cell and pixel target. startDeath starts a 50-frame countdown that blocks input
 * while draw plays the death animation and then restarts the level.
 */
public class Player
{
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int UP = 3;
    public static final int DOWN = 4;
    /**
     * Pixel target of the current move on whichever axis is moving; startMove stores a y
     * coordinate here for up and down moves, and arrival resets it to 0.
     */
    public static int targetX;
    public static int posX;
    public static int posY;
    public static int gridX;
    public static int gridY;
    /**
     * Pixel offset of the sprite inside a 20-pixel cell, used by setPosition and startMove.
     */
    protected static int offsetX = 4;
    protected static int offsetY = -5;
    public static final int SPEED = 2;
    public static int moveDir;
    public static MoveSet idleSet;
    public static MoveSet currentSet;
    public static MoveSet leftSet;
    public static MoveSet rightSet;
    public static MoveSet upSet;
    public static MoveSet downSet;
    public static int keyCount;
    public static int lastMove = 0;
    /**
     * Death countdown in draw frames; while nonzero, updateInput does nothing and draw plays the
     * death animation.
     */
    public static int delay;
    public static MoveSet animationSet;
    // reverse direction for each move direction
    public static int[] turnOrder = new int[] {0, 2, 1, 4, 3};
    /**
     * Colour 0 to 2 of the key last picked up, compared with a door's colour in tryStep and set to
     * -1 once a door opens.
     */
    public static byte heldKey = 0;
    public static int pendingTurns;
    public static int moveIndex;
    /**
     * Cell held at the start of the latest updateInput tick, before any new move changes gridX and
     * gridY.
     */
    static int prevGridX = 0;
    static int prevGridY = 1;

    Player()
    {
    }

    public static void initSets()
    {
        String[] idleFrames = new String[] {"35"};
        String[] leftFrames = new String[] {"37", "38", "39"};
        String[] rightFrames = new String[] {"21", "22", "23"};
        String[] upFrames = new String[] {"31", "32", "33"};
        String[] downFrames = new String[] {"34", "35", "36"};
        idleSet = new MoveSet(idleFrames);
        leftSet = new MoveSet(leftFrames);
        rightSet = new MoveSet(rightFrames);
        upSet = new MoveSet(upFrames);
        downSet = new MoveSet(downFrames);
        currentSet = idleSet;
        // The death animation reuses the middle frame of each walking set, in the order left, up,
        // right, down.
        SpriteImage[] deathFrames = new SpriteImage[] {leftSet.frames[1], upSet.frames[1], rightSet.frames[1], downSet.frames[1]};
        animationSet = new MoveSet(deathFrames);
    }

    public static void updateInput()
    {
        if (delay != 0)
        {
            return;
        }
        else
        {
            // Steps two pixels per tick toward targetX; with 20-pixel cells a move lands exactly
            // on its target after ten ticks, e.g. posX 64 to 84.
            if (moveDir != 0)
            {
                boolean arrived = false;

                if (moveDir == 1)
                {
                    posX = posX - 2;

                    if (posX <= targetX)
                    {
                        arrived = true;
                    }
                }
                else if (moveDir == 2)
                {
                    posX = posX + 2;

                    if (posX >= targetX)
                    {
                        arrived = true;
                    }
                }
                else if (moveDir == 3)
                {
                    posY = posY - 2;

                    // Vertical moves compare posY with targetX because startMove stores the y
                    // target there.
                    if (posY <= targetX)
                    {
                        arrived = true;
                    }
                }
                else if (moveDir == 4)
                {
                    posY = posY + 2;

                    if (posY >= targetX)
                    {
                        arrived = true;
                    }
                }

                if (arrived)
                {
                    targetX = 0;
                    moveDir = 0;
                    currentSet = idleSet;
                }
            }

            prevGridX = gridX;
            prevGridY = gridY;
            int direction = 0;

            // Key codes map to directions: 1 up, 6 down, 2 left, 5 right; any other code leaves
            // direction at 0, so no move starts.
            if (Game.pendingKey == 1)
            {
                direction = 3;
            }

            if (Game.pendingKey == 6)
            {
                direction = 4;
            }

            if (Game.pendingKey == 2)
            {
                direction = 1;
            }

            if (Game.pendingKey == 5)
            {
                direction = 2;
            }

            // Repeating the current direction is ignored. tryStep runs before startMove and checks
            // from gridX, which mid-move is already the destination cell, so its door, key and
            // exit effects happen even when startMove then rejects a non-reversal turn.
            if (direction != 0 && direction != moveDir && tryStep(direction))
            {
                lastMove = direction;
                startMove(direction);
            }

            return;
        }
    }

    public static void draw()
    {
        if (delay == 0)
        {
            currentSet.posX = posX - Camera.scrollX;
            currentSet.posY = posY - Camera.scrollY;
            currentSet.drawToCanvas();
        }
        else
        {
            // Counts down the 50 frames set by startDeath: above 20 the sprite sinks, at 20 the
            // animation resets and stops looping, and at 0 the level restarts.
            --delay;

            if (delay > 0)
            {
                if (currentSet != animationSet)
                {
                    currentSet = animationSet;
                    animationSet.looping = true;
                }

                // Clipping to the 12 by 18 sprite box hides the part that sinks below it.
                Game.graphics.setClip(posX - Camera.scrollX, posY - Camera.scrollY, 12, 18);

                if (delay > 20)
                {
                    currentSet.posX = posX - Camera.scrollX;
                    // Sinks half a pixel per frame: delay 49 gives offset 0, delay 21 gives (50 -
                    // 21) / 2 = 14.
                    currentSet.posY = posY - Camera.scrollY + (50 - delay) / 2;
                    currentSet.drawToCanvas();
                }
                else
                {
                    if (delay == 20)
                    {
                        Game.stopVibrate();
                        animationSet.frameIndex = 0;
                        animationSet.looping = false;
                        currentSet.posX = posX - Camera.scrollX;
                        currentSet.posY = posY - Camera.scrollY + 12;
                    }

                    currentSet.drawToCanvas();
                }

                // Restores the full-screen clip so later drawing is not cut off.
                Game.graphics.setClip(0, 0, Camera.width, Camera.height);
            }
            else
            {
                GameState.startLevel(GameState.level);
            }
        }
    }

    public static void startDeath()
    {
        // Clearing the pending key means no key queued before death is acted on once the countdown
        // ends.
        Game.pendingKey = -1;
        delay = 50;
        Game.playMidi(Game.dieMidi);
        Game.vibrate();
    }

    public static void setPosition(int column, int row)
    {
        gridX = column;
        gridY = row;
        // For example, column 3 and row 2 give pixels 64 and 35.
        posX = gridX * 20 + offsetX;
        posY = gridY * 20 + offsetY;
    }

    public static boolean tryStep(int direction)
    {
        int nextX = gridX;
        int nextY = gridY;

        if (direction == 1)
        {
            --nextX;
        }
        else if (direction == 2)
        {
            ++nextX;
        }
        else if (direction == 3)
        {
            --nextY;
        }
        else
        {
            if (direction != 4)
            {
                return false;
            }

            ++nextY;
        }

        // Cells outside the map are never enterable.
        if (nextX >= 0 && nextY >= 0 && nextX < GameState.mapWidth && nextY < GameState.mapHeight)
        {
            byte tile = GameState.tiles[nextX][nextY];

            // Only an empty tile lets the step proceed; every other tile returns false after any
            // side effect.
            if (tile == 0)
            {
                return true;
            }
            else
            {
                byte keyColor;

                // Door tiles 18 to 26 take colour (tile - 18) % 3, so tile 23 has colour 2; a
                // matching held key starts a ten-tick door countdown at that cell and is used up,
                // but the player still stays put this tick.
                if (tile >= 18 && tile <= 26)
                {
                    keyColor = (byte)((tile - 18) % 3);

                    if (heldKey == keyColor)
                    {
                        ++keyCount;
                        GameState.doorCountdown = 10;
                        GameState.doorX = nextX;
                        GameState.doorY = nextY;
                        heldKey = -1;
                    }

                    return false;
                }
                else
                {
                    // Key tiles 30 to 32 give colour tile - 30, replacing any held key; the tile
                    // is cleared and a Key object placed in its cell.
                    if (tile >= 30 && tile <= 32)
                    {
                        Game.playMelody(Game.pickupMelody);
                        heldKey = (byte)(tile - 30);
                        GameState.tiles[nextX][nextY] = 0;
                        GameState.objects[nextX][nextY] = new Key((byte)0, nextX, nextY);
                    }

                    // Tile 28 hands control to GameState.reachExit.
                    if (tile == 28)
                    {
                        GameState.reachExit();
                    }

                    return false;
                }
            }
        }
        else
        {
            return false;
        }
    }

    public static void startMove(int direction)
    {
        // while moving, only a reversal is accepted
        if (moveDir != 0 && direction != turnOrder[moveDir])
        {
            return;
        }
        else
        {
            // Mid-move reversal example: moving right into column 4, pressing left sets gridX back
            // to 3 and targetX to 64, so posX walks back.
            moveDir = direction;

            if (direction != 0)
            {
                if (direction == 1)
                {
                    currentSet = leftSet;
                    --gridX;
                    targetX = gridX * 20 + offsetX;
                }
                else if (direction == 2)
                {
                    currentSet = rightSet;
                    ++gridX;
                    targetX = gridX * 20 + offsetX;
                }
                else if (direction == 3)
                {
                    currentSet = upSet;
                    --gridY;
                    // Up and down moves keep their y target in targetX as well.
                    targetX = gridY * 20 + offsetY;
                }
                else if (direction == 4)
                {
                    currentSet = downSet;
                    ++gridY;
                    targetX = gridY * 20 + offsetY;
                }
            }

            return;
        }
    }
}
