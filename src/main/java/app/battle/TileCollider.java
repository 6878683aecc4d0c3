/*
 * Resolves each object's per-tick movement against the tile map. readTileFlags loads a table of
 * collision bits per tile id, and hasTileFlag looks up the tile under a pixel and tests bits in
 * that table. resolveMove reads an object's velocity and body bounds from GameState.grid, trims dx
 * and dy against map edges, slopes and blocking tiles, then writes the result back.
 * isBlockedInRange and isBlockedAt sample a horizontal or vertical span of pixels. readTileFlags
 * must have filled tileFlags before any nonzero tile id is looked up.
 */
package app.battle;

import app.battle.core.DataReader;
import app.battle.core.Logger;
import java.io.IOException;

public class TileCollider {
   public static final byte MASK_1 = 1;
   public static final byte MASK_2 = 2;
   public static final byte MASK_4 = 4;
   public static final byte MASK_8 = 8;
   public static final byte MASK_16 = 16;
   public static final byte MASK_32 = 32;
   /**
    * These two are declared short because 128 is outside the byte range of -128 to 127; the bit
    * values match the literal flags resolveMove tests.
    */
   public static final short MASK_64 = 64;
   public static final short MASK_128 = 128;
   public static final byte ALT_MASK_1 = 1;
   public static final byte ALT_MASK_2 = 2;
   public static final byte ALT_MASK_4 = 4;
   public static final byte ALT_MASK_8 = 8;
   public static final byte ALT_MASK_16 = 16;
   public static final byte ALT_MASK_32 = 32;
   public static final short ALT_MASK_64 = 64;
   public static final short ALT_MASK_128 = 128;
   /**
    * Indexed by tile id minus one; a tile id of 0 or below has no entry and counts as having no
    * flags.
    */
   public static short[] tileFlags;

   protected static void readTileFlags(DataReader reader) throws IOException {
      byte count;
      // The count is a signed byte, so zero or a negative value reads no shorts and leaves the
      // previous table in place.
      if((count = reader.readByte()) > 0) {
         tileFlags = new short[count];

         for(int i = 0; i < count; ++i) {
            tileFlags[i] = reader.readShort();
         }
      }

   }

   public static boolean hasTileFlag(int x, int y, int flag) {
      int tile;
      // True only when every bit of flag is set for that tile, so with stored bits 0b0110, flag 2
      // gives true and flag 3 gives false.
      return (tile = GameState.world.getTileAt(x, y)) < 1?false:(flag & tileFlags[tile - 1]) == flag;
   }

   public static int abs(int value) {
      return value < 0?-value:value;
   }

   // Clamps the pending movement of the given object against the map bounds and the tile flags.
   public static void resolveMove(int layer, int slot) {
      // Collision bits come from a table indexed by the object's type id and current direction, so
      // the same object can collide differently when facing another way.
      short flags = GameState.cellCollisionFlags[GameState.grid.getTypeId(layer, slot)][GameState.grid.getDirection(layer, slot)];
      int dx = GameState.grid.getDx(layer, slot);
      int dy = GameState.grid.getDy(layer, slot);
      int left = GameState.grid.bodyLeft(layer, slot);
      int right = GameState.grid.bodyRight(layer, slot);
      int top = GameState.grid.bodyTop(layer, slot);
      int bottom = GameState.grid.bodyBottom(layer, slot);
      int centerX = GameState.grid.getX(layer, slot);
      int stepX = 8;
      int stepY = 8;
      boolean onSlope = false;
      // Edge clamps place the body one pixel inside the cell holding the current edge. Going right
      // past the map width, dx is cut so that right ends one pixel before the cell that right + dx
      // falls in; with a mask of 15, right 100 and dx 10 give 110 & 15 = 14, so dx = 10 - 14 - 1 =
      // -5 and the right edge becomes 95.
      if(dx < 0 && left + dx < 0) {
         dx = -(left & TileMap.getLastColumn()) + 1;
      } else if(dx > 0 && right + dx > GameState.world.getMapWidth()) {
         dx = dx - (right + dx & TileMap.getLastColumn()) - 1;
      }

      if(dy < 0 && top + dy < 0) {
         dy = -(top & TileMap.getLastRow()) + 1;
      } else if(dy > 0 && bottom + dy > GameState.world.getMapHeight()) {
         dy = dy - (bottom + dy & TileMap.getLastRow()) - 1;
      }

      // && binds tighter than ||, so a slope under the centre is found even when dx is 0. Bit 64
      // sets dy = -dx (rising to the right) and bit 128 sets dy = dx; onSlope then skips every
      // later tile check.
      if((flags & 64) == 64 || (flags & 128) == 128) {
         if(dx != 0 && isBlockedAt(centerX + dx, bottom, bottom + stepY, stepY, 64) || isBlockedAt(centerX, bottom, bottom + stepY, stepY, 64)) {
            dy = -dx;
            onSlope = true;
            // When neither the target point nor the point under the centre still has the slope bit
            // after the diagonal step, dy is recomputed from the cell offset of bottom instead of
            // following the diagonal.
            if(!hasTileFlag(centerX + dx, bottom + dy, 64) && !hasTileFlag(centerX, bottom + dy, 64)) {
               if(dx > 0) {
                  if(hasTileFlag(centerX, bottom, 64)) {
                     dy = -((bottom & TileMap.getLastRow()) + 1);
                  } else {
                     dy = 0;
                  }
               } else if(dx < 0) {
                  dy = dy - (bottom + dy & TileMap.getLastRow()) - 1;
               }
            }
         } else if(dx != 0 && isBlockedAt(centerX + dx, bottom, bottom + stepY, stepY, 128) || isBlockedAt(centerX, bottom, bottom + stepY, stepY, 128)) {
            dy = dx;
            onSlope = true;
            if(!hasTileFlag(centerX + dx, bottom + dy, 128) && !hasTileFlag(centerX, bottom + dy, 128)) {
               if(dx > 0) {
                  dy = dy - (bottom + dy & TileMap.getLastRow()) - 1;
               } else if(dx < 0) {
                  if(hasTileFlag(centerX, bottom, 128)) {
                     dy = -((bottom & TileMap.getLastRow()) + 1);
                  } else {
                     dy = 0;
                  }
               }
            }
         }
      }

      // Vertical checks run before horizontal ones, so bits 4 and 8 scan rows top to bottom at the
      // original height, not the height after dy.
      if(!onSlope) {
         int offset;
         if((flags & 1) == 1 && dy < 0) {
            if(isBlockedInRange(top + dy, left, right, stepX, 1)) {
               dy = -(top & TileMap.getLastRow()) + 1;
            }
         } else if((flags & 2) == 2 && dy > 0) {
            // Moves over 15 pixels are probed every 16 pixels from bottom + 16 while offset < dy;
            // in this branch the endpoint bottom + dy itself is not probed.
            if(dy > 15) {
               for(offset = 16; offset < dy; offset += 16) {
                  if(isBlockedInRange(bottom + offset, left, right, stepX, 2)) {
                     dy = offset - (bottom + offset & TileMap.getLastRow()) - 1;
                  }
               }
            } else if(isBlockedInRange(bottom + dy, left, right, stepX, 2)) {
               dy = dy - (bottom + dy & TileMap.getLastRow()) - 1;
            }
         }

         if((flags & 4) == 4 && dx < 0) {
            if(dx < -15) {
               for(offset = -16; offset > dx; offset -= 16) {
                  if(isBlockedAt(left + offset, top, bottom, stepX, 4)) {
                     dx = -(left & TileMap.getLastColumn()) + 1 + offset + 16;
                  }
               }
            } else if(isBlockedAt(left + dx, top, bottom, stepX, 4)) {
               dx = -(left & TileMap.getLastColumn()) + 1;
            }
         } else if((flags & 8) == 8 && dx > 0) {
            if(dx > 15) {
               for(offset = 16; offset < dx; offset += 16) {
                  if(isBlockedAt(right + offset, top, bottom, stepX, 8)) {
                     dx = offset - (right + offset & TileMap.getLastColumn()) - 1;
                  }
               }
            } else if(isBlockedAt(right + dx, top, bottom, stepX, 8)) {
               dx = dx - (right + dx & TileMap.getLastColumn()) - 1;
            }
         }

         // Bit 32 tests the landing spot after both axes are trimmed: slope tiles adjust dy by the
         // pixel offsets within the cell at the target point, and a plain bit-32 tile snaps the
         // bottom to just above that cell. Each case calls applyInterruptDirection and logs.
         if((flags & 32) == 32 && dy > 0) {
            int nextX = centerX + dx;
            int nextBottom = bottom + dy;
            int offsetX = nextX & TileMap.getLastColumn();
            int offsetY = nextBottom & TileMap.getLastRow();
            if(hasTileFlag(centerX + dx, bottom + dy, 64)) {
               dy = dy - offsetY + (TileMap.getLastColumn() - offsetX);
               GameState.grid.applyInterruptDirection(layer, slot);
               Logger.log("进入中断行为" + layer + "  " + slot);
            } else if(hasTileFlag(centerX + dx, bottom + dy, 128)) {
               dy = dy - offsetY + offsetX;
               GameState.grid.applyInterruptDirection(layer, slot);
               Logger.log("进入中断行为" + layer + "  " + slot);
            } else if(isBlockedInRange(bottom + dy, left + dx, right + dx, stepX, 32)) {
               dy = dy - (bottom + dy & TileMap.getLastRow()) - 1;
               GameState.grid.applyInterruptDirection(layer, slot);
               Logger.log("进入中断行为" + layer + "  " + slot);
            }
         }

         // Probes the row one pixel below the body at the new x; if no bit-16 tile is there, the
         // interrupt fires, whatever the sign of dy.
         if((flags & 16) == 16 && !isBlockedInRange(bottom + 1, left + dx, right + dx, stepX, 16)) {
            GameState.grid.applyInterruptDirection(layer, slot);
            Logger.log("进入中断行为" + layer + "  " + slot);
         }
      }

      // The byte casts wrap any value outside -128 to 127.
      GameState.grid.setVelocity(layer, slot, (byte)dx, (byte)dy);
   }

   public static boolean isBlockedInRange(int y, int fromX, int toX, int step, int flag) {
      // Samples fromX, fromX + step and so on below toX, then toX itself, so the far edge is
      // always checked: fromX 10, toX 30 and step 8 probe 10, 18, 26 and 30. If fromX >= toX, only
      // toX is probed.
      for(int x = fromX; x < toX; x += step) {
         if(hasTileFlag(x, y, flag)) {
            return true;
         }
      }

      if(hasTileFlag(toX, y, flag)) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isBlockedAt(int x, int fromY, int toY, int step, int flag) {
      // Same sampling as isBlockedInRange, but down one column from fromY to toY inclusive.
      for(int y = fromY; y < toY; y += step) {
         if(hasTileFlag(x, y, flag)) {
            return true;
         }
      }

      if(hasTileFlag(x, toY, flag)) {
         return true;
      } else {
         return false;
      }
   }
}
