/*
 * Keeps three tables, strings, short arrays (blocks) and a ragged table of indices, in which a
 * (row, column) pair gives a position in strings or blocks. Each table is loaded from its own file
 * by its own method. getString and getBlock need loadIndices and the matching table to have run
 * first, and clear drops all three.
 */
package app.mapdata;

import app.battle.MathUtils;
import app.battle.core.DataReader;
import app.battle.gfx.ImageDrawer;

import java.io.IOException;

public class MapTable {
   String[] strings;
   short[][] blocks;
   short[][] indices;

   public void clear() {
      // Tables that were never loaded are skipped.
      if(this.strings != null) {
         for(int i = 0; i < this.strings.length; ++i) {
            if(this.strings[i] != null) {
               this.strings[i] = null;
            }
         }

         this.strings = null;
      }

      if(this.blocks != null) {
         for(int i = 0; i < this.blocks.length; ++i) {
            if(this.blocks[i] != null) {
               this.blocks[i] = null;
            }
         }

         this.blocks = null;
      }

      if(this.indices != null) {
         for(int i = 0; i < this.indices.length; ++i) {
            if(this.indices[i] != null) {
               this.indices[i] = null;
            }
         }

         this.indices = null;
      }

   }

   public void loadBlocks(String path) throws IOException {
      this.blocks = ImageDrawer.loadTable(path);
   }

   public void loadStrings(String path) throws IOException {
      this.strings = MathUtils.readStrings(this.strings, path, true);
   }

   /**
    * File layout: a short row count, then for each row a short whose value is one more than the
    * number of shorts that follow. A stored 4 reads 3 entries; a stored 1 or 0 reads none.
    */
   public void loadIndices(String path) throws IOException {
      DataReader reader = new DataReader();
      reader.open(path);
      short rowCount = reader.readShort();
      this.indices = new short[rowCount][];

      for(int row = 0; row < this.indices.length; ++row) {
         int length = reader.readShort();
         --length;
         // rows without entries stay null
         if(length > 0) {
            this.indices[row] = new short[length];

            for(int column = 0; column < this.indices[row].length; ++column) {
               this.indices[row][column] = reader.readShort();
            }
         }
      }

      reader.close();
   }

   /**
    * Throws NullPointerException for a row that was stored without entries.
    */
   public int getIndex(int row, int column) {
      return this.indices[row][column];
   }

   public String getString(int row, int column) {
      // The stored index must lie within the strings array.
      return this.strings[this.indices[row][column]];
   }

   public short[] getBlock(int row, int column) {
      return this.blocks[this.indices[row][column]];
   }
}
