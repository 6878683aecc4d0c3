/*
 * Keeps the graphics and animation data of characters in numbered slots, held in parallel static
 * arrays: image, shared-pool index, packed frame table, packed action table, name and type. init
 * sets the base path and the scratch buffers, allocate sizes the arrays and marks every slot free,
 * and loadCharacter fills a slot from a .dat image plus .frm and .act files that loadFrames and
 * loadActions repack into compact byte tables. The getters and drawCharacter read those tables by
 * slot, and clearAll, removeCharacter and destroy release them. The getters return the same
 * scratch buffers on every call, so a result is overwritten by the next call.
 */
package app.battle;

import app.battle.core.DataReader;
import app.battle.gfx.Graphics2;
import app.battle.core.Logger;
import app.battle.gfx.Sprite;

public class SpriteManager {
   /**
    * Per slot: little-endian frame count, then 3 bytes per frame (2-byte offset of its parts, part
    * count), then each frame's parts of 7 bytes followed by 8 trailing bytes.
    */
   private static byte[][] frames = null;
   /**
    * Per slot: little-endian action count, then an 8-byte record per action (2-byte step offset,
    * five header bytes, step count), then 12 bytes per step.
    */
   private static byte[][] actions = null;
   /**
    * Scratch buffers returned by the getters; sized by init to match the copies they receive.
    */
   private static byte[] headerBuffer;
   private static byte[] actionBuffer;
   private static Sprite[] images = null;
   /**
    * Index into the Sprite shared pool for the slot's image, or -1 when the slot owns its image.
    */
   private static byte[] sharedIndexes = null;
   private static String[] names = null;
   private static short[] types = null;
   private static byte[] frameBuffer;
   /**
    * Slots below this index survive clearAll(false).
    */
   private static int reservedCount = 0;
   private static short[] sharedTypes;
   /**
    * findSlotByType never reports a slot holding this type.
    */
   public static final short EMPTY_TYPE = 999;
   /**
    * Marks an unused slot; findFreeSlot looks for it.
    */
   public static final short FREE_TYPE = 1000;
   public static String basePath;

   protected SpriteManager() {
   }

   /**
    * Must run before any getter, because the scratch buffers are created here.
    */
   protected static void init(String path) {
      basePath = path;
      headerBuffer = new byte[8];
      actionBuffer = new byte[12];
      frameBuffer = new byte[8];
   }

   protected static void destroy() {
      // Runs before the arrays are nulled, since clearAll walks them to release each sprite.
      clearAll(true);
      frames = null;
      actions = null;
      images = null;
      sharedIndexes = null;
      names = null;
      types = null;
      sharedTypes = null;
      headerBuffer = null;
      actionBuffer = null;
      frameBuffer = null;
      basePath = null;
      System.gc();
   }

   protected static void setSharedTypes(short[] spriteTypes) {
      // The shared pool is sized to the number of shared types.
      Sprite.initShared(spriteTypes.length);
      sharedTypes = spriteTypes;
   }

   /**
    * Linear search; returns false while no shared types have been set.
    */
   private static boolean isShared(short type) {
      boolean found = false;
      if(sharedTypes != null) {
         for(int i = 0; i < sharedTypes.length; ++i) {
            if(sharedTypes[i] == type) {
               found = true;
               break;
            }
         }
      }

      return found;
   }

   protected static void allocate(int size, int reserved) {
      try {
         reservedCount = reserved;
         images = new Sprite[size];
         sharedIndexes = new byte[size];
         frames = new byte[size][];
         actions = new byte[size][];
         names = new String[size];
         types = new short[size];

         // Every slot starts as FREE_TYPE, so findFreeSlot finds all of them free until something
         // is loaded.
         for(int i = 0; i < types.length; ++i) {
            types[i] = FREE_TYPE;
         }
      } catch (Exception e) {
         Logger.log("NewSpriteTypeList Err: " + e.toString());
      }

   }

   // clears every slot, or only the slots after the reserved ones
   protected static void clearAll(boolean all) {
      try {
         if(images != null) {
            int slot;
            if(!all) {
               for(slot = reservedCount; slot < images.length; ++slot) {
                  frames[slot] = null;
                  actions[slot] = null;
                  names[slot] = null;
                  types[slot] = FREE_TYPE;
                  if(images[slot] != null) {
                     images[slot].release();
                     images[slot] = null;
                     // Only images taken from the shared pool are handed back to it.
                     if(sharedIndexes[slot] != -1) {
                        Sprite.releaseShared(sharedIndexes[slot]);
                        sharedIndexes[slot] = -1;
                     }
                  }
               }
            } else {
               for(slot = 0; slot < images.length; ++slot) {
                  frames[slot] = null;
                  actions[slot] = null;
                  names[slot] = null;
                  types[slot] = FREE_TYPE;
                  if(images[slot] != null) {
                     images[slot].release();
                     images[slot] = null;
                     if(sharedIndexes[slot] != -1) {
                        Sprite.releaseShared(sharedIndexes[slot]);
                        sharedIndexes[slot] = -1;
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         Logger.log("DestoryCharacterData Err: " + e.toString());
      }

   }

   protected static void removeCharacter(int slot) {
      // A slot without an image is left untouched; an index out of range is caught and logged.
      try {
         if(images[slot] != null) {
            frames[slot] = null;
            actions[slot] = null;
            names[slot] = null;
            types[slot] = FREE_TYPE;
            images[slot].release();
            images[slot] = null;
            if(sharedIndexes[slot] != -1) {
               Sprite.releaseShared(sharedIndexes[slot]);
            }
         }
      } catch (Exception e) {
         Logger.log("RemoveCharacterData Err" + e.toString());
      }

   }

   /**
    * If any slot already holds this type nothing is loaded, so a type is held only once; an
    * occupied slot is refused with a log line. For a shared type the Sprite only gets room for
    * shared[1] frames and remembers pool index shared[0], and drawCharacter loads the frames as
    * they are needed. The .dat name is passed without basePath, while the .frm and .act files are
    * read from basePath.
    */
   protected static void loadCharacter(short type, String name, int slot) {
      try {
         if(findSlotByType(type) == -1) {
            if(images[slot] != null) {
               Logger.log("LoadCharacterData Err: SpriteImg[" + slot + "] is not empty");
            } else {
               if(isShared(type)) {
                  int[] shared = Sprite.loadShared(name + ".dat");
                  images[slot] = new Sprite();
                  images[slot].allocateFrames(shared[1]);
                  sharedIndexes[slot] = (byte)shared[0];
                  Logger.log("Load Image into memory, Count=" + shared[1] + " ,Position Index=" + shared[0] + " ,a_Index=" + slot);
               } else {
                  images[slot] = Sprite.load(name + ".dat");
                  sharedIndexes[slot] = -1;
               }

               frames[slot] = loadFrames(basePath + name + ".frm");
               actions[slot] = loadActions(basePath + name + ".act");
               names[slot] = name;
               types[slot] = type;
            }
         }
      } catch (Exception e) {
         Logger.log("LoadCharacterData Err" + e.toString() + "FileName: " + name);
      }

   }

   /**
    * Unlike loadCharacter, this does not check whether the type is already loaded. The image comes
    * from imageName, while the frame and action tables and the stored name come from actionName,
    * so findByName matches actionName.
    */
   protected static void loadCharacterWithAction(short type, String imageName, String actionName, int slot) {
      try {
         if(images[slot] != null) {
            Logger.log("LoadCharacterData Err: SpriteImg[" + slot + "] is not empty");
         } else {
            if(isShared(type)) {
               int[] shared = Sprite.loadShared(imageName + ".dat");
               images[slot] = new Sprite();
               images[slot].allocateFrames(shared[1]);
               sharedIndexes[slot] = (byte)shared[0];
               Logger.log("Load Image into memory, Count=" + shared[1] + " ,Position Index=" + shared[0] + " ,a_Index=" + slot);
            } else {
               images[slot] = Sprite.load(imageName + ".dat");
               sharedIndexes[slot] = -1;
            }

            frames[slot] = loadFrames(basePath + actionName + ".frm");
            actions[slot] = loadActions(basePath + actionName + ".act");
            names[slot] = actionName;
            types[slot] = type;
         }
      } catch (Exception e) {
         Logger.log("LoadCharacterData Err" + e.toString() + "FileName: " + imageName);
      }

   }

   protected static void replaceCharacter(short type, String name, int slot) {
      // Emptying the slot first lets loadCharacter pass its occupied-slot check. If the type is
      // held in another slot, loadCharacter loads nothing and this slot stays empty.
      removeCharacter(slot);
      loadCharacter(type, name, slot);
   }

   protected static int getReservedCount() {
      return reservedCount;
   }

   protected static int getSize() {
      return images.length;
   }

   protected static short getType(int slot) {
      return types[slot];
   }

   /**
    * Returns the first free slot at or after start, or -1 if there is none.
    */
   protected static int findFreeSlot(int start) {
      int found = -1;

      for(int i = start; i < images.length; ++i) {
         if(types[i] == FREE_TYPE) {
            found = i;
            break;
         }
      }

      return found;
   }

   protected static byte findByName(String name) {
      byte found = -1;

      for(int i = 0; i < names.length; ++i) {
         // Calling equals on the argument means null entries in names never match.
         if(name.equals(names[i])) {
            found = (byte)i;
            break;
         }
      }

      return found;
   }

   protected static String getName(int slot) {
      return names[slot];
   }

   /**
    * Returns the first slot holding the type, or -1.
    */
   protected static byte findSlotByType(short type) {
      byte found = -1;

      for(int i = 0; i < types.length; ++i) {
         if((types[i] == type) && types[i] != EMPTY_TYPE) {
            found = (byte)i;
            break;
         }
      }

      return found;
   }

   /**
    * Reads the action's 8-byte record, which starts at action*8+2. The step offset from its first
    * two bytes is written back low byte first, and the next six bytes (five header bytes plus step
    * count) follow, so the buffer ends up mirroring the record. For example, action 1 reads bytes
    * 10 to 17.
    */
   protected static byte[] getFrameHeader(int slot, int action) {
      short offset = (short)(actions[slot][action * 8 + 2] & 255 | actions[slot][action * 8 + 3] << 8);
      headerBuffer[0] = (byte)(offset << 8 >> 8 & 255);
      headerBuffer[1] = (byte)(offset >> 8 & 255);
      System.arraycopy(actions[slot], action * 8 + 4, headerBuffer, 2, 6);
      return headerBuffer;
   }

   /**
    * The offset comes from bytes 0 and 1 of the frame header, and step i starts 12*i bytes after
    * it: with offset 26, step 2 copies bytes 50 to 61.
    */
   protected static byte[] getActionBytes(int slot, int step, short offset) {
      System.arraycopy(actions[slot], (short)(offset + step * 12), actionBuffer, 0, 12);
      return actionBuffer;
   }

   protected static byte[] getFrameBytes(int slot, int frame) {
      // Frame numbers held in signed bytes are mapped back to 0..255, so -1 becomes 255.
      frame = frame < 0?frame + 256:frame;
      short offset = (short)(frames[slot][frame * 3 + 2] & 255 | frames[slot][frame * 3 + 3] << 8);
      byte partCount = frames[slot][frame * 3 + 4];
      // Copies the 8 bytes that follow the frame's parts: with offset 40 and 3 parts, that is
      // bytes 61 to 68.
      System.arraycopy(frames[slot], offset + partCount * 7, frameBuffer, 0, 8);
      return frameBuffer;
   }

   /**
    * Converts the world position to screen coordinates through TileMap and clips to the view. For
    * each part, it loads a missing image frame from the shared pool, skips parts whose rectangle
    * lies fully outside the view (touching edges still count as inside), and draws the rest with
    * anchor 20 and an extra argument picked from the part's transform byte.
    */
   protected static void drawCharacter(Graphics2 g, int x, int y, int slot, int frame, boolean mirrored) {
      int screenX = TileMap.worldToScreenX(x);
      int screenY = TileMap.worldToScreenY(y);
      frame = frame < 0?frame + 256:frame;
      short partsOffset = (short)(frames[slot][frame * 3 + 2] & 255 | frames[slot][frame * 3 + 3] << 8);
      byte partCount = frames[slot][frame * 3 + 4];
      g.setClip(0, 0, TileMap.getViewWidth(), TileMap.getViewHeight());

      // each part: image id, x offset, y offset (little-endian shorts) and a transform byte
      for(int part = 0; part < partCount; ++part) {
         short imageId = (short)(frames[slot][partsOffset + part * 7] & 255 | frames[slot][partsOffset + part * 7 + 1] << 8);
         short offsetX = (short)(frames[slot][partsOffset + part * 7 + 2] & 255 | frames[slot][partsOffset + part * 7 + 3] << 8);
         short offsetY = (short)(frames[slot][partsOffset + part * 7 + 4] & 255 | frames[slot][partsOffset + part * 7 + 5] << 8);
         byte transform = frames[slot][partsOffset + part * 7 + 6];
         if(images[slot].isFrameMissing(imageId)) {
            images[slot].loadFrame(sharedIndexes[slot], imageId);
         }

         int drawX;
         int drawY;
         int width;
         int height;
         if(mirrored) {
            // offsets run leftwards and the part transforms are swapped
            drawX = screenX - offsetX - images[slot].getFrameWidth(imageId);
            drawY = screenY + offsetY;
            width = images[slot].getFrameWidth(imageId);
            height = images[slot].getFrameHeight(imageId);
            if(drawX + width >= 0 && drawX <= TileMap.getViewWidth() && drawY + height >= 0 && drawY <= TileMap.getViewHeight()) {
               // Transform 0 draws with argument 2, 1 draws with none, 2 with 3 and 3 with 1; any
               // other value draws nothing.
               switch(transform) {
               case 0:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20, 2);
                  break;
               case 1:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20);
                  break;
               case 2:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20, 3);
                  break;
               case 3:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20, 1);
               }
            }
         } else {
            drawX = screenX + offsetX;
            drawY = screenY + offsetY;
            width = images[slot].getFrameWidth(imageId);
            height = images[slot].getFrameHeight(imageId);
            if(drawX + width >= 0 && drawX <= TileMap.getViewWidth() && drawY + height >= 0 && drawY <= TileMap.getViewHeight()) {
               // Transform 0 draws with no argument, 1 with 2, 2 with 1 and 3 with 3; any other
               // value draws nothing.
               switch(transform) {
               case 0:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20);
                  break;
               case 1:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20, 2);
                  break;
               case 2:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20, 1);
                  break;
               case 3:
                  g.drawFrame(images[slot], imageId, drawX, drawY, 20, 3);
               }
            }
         }
      }

   }

   protected static void drawCharacterByType(Graphics2 g, int x, int y, short type, int frame, boolean mirrored) {
      // Draws from the first slot that holds this type.
      drawCharacter(g, x, y, findSlotByType(type), frame, mirrored);
   }

   protected static byte getFlag(int slot, int offset) {
      // Reads a raw byte of the packed action table at an absolute offset, such as a position
      // inside a step found through the header offset.
      return actions[slot][offset];
   }

   // first pass sizes the buffer, second pass fills it
   protected static byte[] loadFrames(String path) {
      // Stays null, and is returned as null, if the file fails before the buffer is allocated;
      // every exception is only logged.
      byte[] frameData = null;
      byte[] countBytes = new byte[2];

      try {
         DataReader reader = new DataReader();
         reader.open(path);
         reader.skip(20);
         // File layout: 20 skipped bytes, a little-endian frame count, then for each frame a
         // 2-byte part count followed by partCount*7+8 bytes. For example, 2 frames with 1 and 3
         // parts give a 8-byte table, frame 0 at offset 8 (15 bytes) and frame 1 at offset 23 (29
         // bytes), 52 bytes in all.
         short frameCount = reader.readShortLE();
         short size = (short)(frameCount * 3 + 2);

         int i;
         short partCount;
         for(i = 0; i < frameCount; ++i) {
            partCount = reader.readShort();
            size = (short)(size + partCount * 7 + 8);
            reader.skip(partCount * 7 + 8);
         }

         reader.close();
         reader.open(path);
         frameData = new byte[size];
         reader.skip(20);
         countBytes[0] = reader.readByte();
         countBytes[1] = reader.readByte();
         // The count is rebuilt from its raw bytes, and those same bytes are stored at the start
         // of the table so the readers see the same value.
         frameCount = (short)(countBytes[1] << 8 | countBytes[0] & 255);
         frameData[0] = countBytes[0];
         frameData[1] = countBytes[1];
         size = (short)(frameCount * 3 + 2);

         for(i = 0; i < frameCount; ++i) {
            partCount = reader.readShort();
            frameData[i * 3 + 2] = (byte)(size << 8 >> 8 & 255);
            frameData[i * 3 + 3] = (byte)(size >> 8 & 255);
            // The part count is kept as a single byte.
            frameData[i * 3 + 4] = (byte)partCount;
            // The frame body is copied unchanged from the file to the running offset.
            reader.readBytes(frameData, size, partCount * 7 + 8);
            size = (short)(size + partCount * 7 + 8);
         }

         reader.close();
      } catch (Exception e) {
         Logger.log("LoadFrames Err: " + e.toString() + path);
      }

      return frameData;
   }

   // first pass sizes the buffer, second pass fills it
   protected static byte[] loadActions(String path) {
      byte[] actionData = null;
      byte[] countBytes = new byte[2];

      try {
         DataReader reader = new DataReader();
         reader.open(path);
         reader.skip(20);
         // File layout per action: 20 skipped bytes, a 2-byte step count, five header bytes, then
         // the step bytes. For example, 2 actions with 3 and 1 steps give an 18-byte table, steps
         // at offset 18 (36 bytes) and at offset 54, 66 bytes in all.
         short actionCount = reader.readShortLE();
         short size = (short)(actionCount * 8 + 2);

         int i;
         short stepCount;
         for(i = 0; i < actionCount; ++i) {
            reader.skip(20);
            stepCount = reader.readShort();
            size += stepCount * 12;
            reader.skip(stepCount * 22 + 5);
         }

         reader.close();
         reader.open(path);
         actionData = new byte[size];
         reader.skip(20);
         countBytes[0] = reader.readByte();
         countBytes[1] = reader.readByte();
         actionCount = (short)(countBytes[1] << 8 | countBytes[0] & 255);
         actionData[0] = countBytes[0];
         actionData[1] = countBytes[1];
         size = (short)(actionCount * 8 + 2);

         for(i = 0; i < actionCount; ++i) {
            reader.skip(20);
            stepCount = reader.readShort();
            actionData[i * 8 + 2] = (byte)(size << 8 >> 8 & 255);
            actionData[i * 8 + 3] = (byte)(size >> 8 & 255);
            // The five header bytes go straight into the record, right after the step offset.
            reader.readBytes(actionData, i * 8 + 4, 5);
            actionData[i * 8 + 9] = (byte)stepCount;

            // each step is stored in 22 bytes, of which 12 are kept
            for(int step = 0; step < stepCount; ++step) {
               // The first three bytes of a step are kept together; after that, each kept byte is
               // followed by one that is read and dropped.
               actionData[size + step * 12] = reader.readByte();
               actionData[size + step * 12 + 1] = reader.readByte();
               actionData[size + step * 12 + 2] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 3] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 4] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 5] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 6] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 7] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 8] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 9] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 10] = reader.readByte();
               reader.readByte();
               actionData[size + step * 12 + 11] = reader.readByte();
               reader.readByte();
            }

            size += stepCount * 12;
         }

         reader.close();
      } catch (Exception e) {
         Logger.log("LoadAction Err: " + e.toString() + path);
      }

      return actionData;
   }
}
