/*
 * Loads a named sprite table from classpath resources under dataPath: names from .stn, a binary
 * layout from .sct, and from the .tab file either action names or a table of shorts, depending on
 * the constructor flag. The .sct supplies offsets, one flag byte per offset, positions and a raw
 * data block, which byteAt and intAt read. indexOfName maps a name to its index, and release drops
 * the references.
 */
package app.spriteloader;

import app.battle.MathUtils;
import app.battle.gfx.ImageDrawer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class SpriteTable {
   int[] header;
   int[] offsets;
   String[] names;
   String fileName;
   byte[] data;
   String[] actionNames;
   short[][] frameTable;
   byte count;
   byte flags;
   int[] positions;
   byte[] flagBytes;
   boolean loaded = false;
   // where the tables lie (MidiPlayer's, in the default package, cannot be reached from here); nothing opens a SpriteTable yet
   static String dataPath = "/da/";
   static String tableExtension = ".tab";

   /**
    * Linear search that returns the first matching index, or -1; name must not be null.
    */
   protected int indexOfName(String name) {
      int index = 0;

      while(true) {
         if(index < this.names.length) {
            if(!name.equals(this.names[index])) {
               ++index;
               continue;
            }
         } else {
            index = -1;
         }

         return index;
      }
   }

   protected int position(int index) {
      return this.positions[index];
   }

   protected byte byteAt(int offset) {
      return this.data[offset];
   }

   // big-endian int at the given offset of the data block
   protected int intAt(int offset) {
      // For example, bytes 00 00 01 02 give 258.
      return (this.data[offset] & 255) << 24 | (this.data[offset + 1] & 255) << 16 | (this.data[offset + 2] & 255) << 8 | this.data[offset + 3] & 255;
   }

   protected void release() {
      if(this.header != null) {
         this.header = null;
      }

      if(this.offsets != null) {
         this.offsets = null;
      }

      if(this.names != null) {
         for(int i = 0; i < this.names.length; ++i) {
            if(this.names[i] != null) {
               this.names[i] = null;
            }
         }

         this.names = null;
      }

      if(this.fileName != null) {
         this.fileName = null;
      }

      if(this.data != null) {
         this.data = null;
      }

      if(this.actionNames != null) {
         for(int i = 0; i < this.actionNames.length; ++i) {
            if(this.actionNames[i] != null) {
               this.actionNames[i] = null;
            }
         }

         this.actionNames = null;
      }

      if(this.positions != null) {
         this.positions = null;
      }

      if(this.flagBytes != null) {
         this.flagBytes = null;
      }

   }

   void loadNames(String path) throws IOException {
      this.names = MathUtils.readStrings(this.names, path, true);
   }

   void loadTable(String path) throws IOException {
      // dataPath starts with a slash, so the path is resolved from the classpath root.
      InputStream input = this.getClass().getResourceAsStream(path);
      DataInputStream stream = new DataInputStream(input);
      // Layout: one byte sizing header, an int count and that many int offsets, the same number of
      // flag ints, an int count and that many int positions, then an int length and that many data
      // bytes.
      this.header = new int[stream.readByte()];
      int offsetCount = stream.readInt();
      this.offsets = new int[offsetCount];

      int i;
      for(i = 0; i < this.offsets.length; ++i) {
         this.offsets[i] = stream.readInt();
      }

      this.flagBytes = new byte[this.offsets.length];
      this.flagBytes[0] = 0;

      // values are stored shifted by one; the last one read is discarded
      for(i = 0; i < this.flagBytes.length; ++i) {
         // With 3 offsets, three ints are read and flagBytes becomes {0, first, second}.
         if(i != this.flagBytes.length - 1) {
            this.flagBytes[i + 1] = (byte)stream.readInt();
         } else {
            stream.readInt();
         }
      }

      i = stream.readInt();
      this.positions = new int[i];

      for(int j = 0; j < this.positions.length; ++j) {
         this.positions[j] = stream.readInt();
      }

      i = stream.readInt();
      this.data = new byte[i];
      // Fills the whole block or throws EOFException.
      stream.readFully(this.data, 0, this.data.length);
      input.close();
   }

   /**
    * Names and the .sct table are always loaded; the flag then picks what is read from the .tab
    * file.
    */
   protected SpriteTable(String fileName, boolean loadActionNames) throws IOException {
      this.fileName = fileName;
      this.loadNames(dataPath + fileName + ".stn");
      this.loadTable(dataPath + fileName + ".sct");
      if(loadActionNames) {
         this.actionNames = MathUtils.readStrings(this.actionNames, dataPath + this.fileName + tableExtension, true);
      } else {
         this.frameTable = ImageDrawer.loadTable(dataPath + this.fileName + tableExtension);
      }

   }
}
