/*
 * Random-number, clamping, range-test and integer-division helpers, plus a loader for string lists
 * from a data file. Every member is static and shares one Random instance. randomRange builds on
 * randomBelow, and the clampStep family layers inRange and clampDelta over clampMagnitude.
 */
package app.battle;

import java.io.IOException;
import java.util.Random;
import app.battle.core.DataReader;
import app.battle.core.Logger;

/** Math and utility helpers. */
public class MathUtils {
   /**
    * Shared by randomRange, randomBelow and nextRandom, so reseeding it changes every draw.
    */
   public static Random random = new Random();

   public static int randomRange(int min, int max) {
      if (min == max) {
         return min;
      } else {
         // For max above min the result then falls in [min, max).
         int span = Math.abs(max - min);
         span = randomBelow(span);
         return min + Math.abs(span);
      }
   }

   public static int randomBelow(int limit) {
      // The limit of zero is special-cased because % by zero throws. The remainder takes the sign
      // of nextInt, so the result can be negative, with magnitude below the absolute limit.
      return limit == 0 ? 0 : random.nextInt() % limit;
   }

   public static int nextRandom() {
      return random.nextInt();
   }

   /** Reads a list of strings from a file (text: a count line, then a line each; else a 2-byte count, then readString each); the passed array is returned when the count is not positive. */
   public static String[] readStrings(String[] fallback, String path, boolean text) throws IOException {
      DataReader reader = new DataReader();
      reader.open(path);
      if (text) {
         // A non-numeric first line makes parseInt throw NumberFormatException.
         int count = Integer.parseInt(reader.readLine());
         Logger.log(new StringBuffer("strlen:").append(count).toString());
         if (count > 0) {
            fallback = new String[count];
            for (int i = 0; i < count; i++) {
               String s = reader.readLine();
               fallback[i] = s;
               Logger.log(s);
            }
         }
      } else {
         short count = reader.readShort();
         Logger.log(new StringBuffer("strlen:").append(count).toString());
         if (count > 0) {
            fallback = new String[count];
            for (int i = 0; i < count; i++) {
               String s = reader.readString();
               fallback[i] = s;
               Logger.log(s);
            }
         }
      }
      // The array is returned only after the reader is closed.
      reader.close();
      return fallback;
   }

   public static int clampMagnitude(int value, int maxAbs) {
      if (Math.abs(value) > maxAbs) {
         // For example, value -7 with maxAbs 5 gives -5.
         return value < 0 ? -maxAbs : maxAbs;
      } else {
         return value;
      }
   }

   public static int clampDelta(int target, int origin, int maxAbs) {
      return clampMagnitude(target - origin, maxAbs);
   }

   public static boolean inRange(int value, int min, int max) {
      return value >= min && value < max;
   }

   public static int clampStep(int origin, int delta, int min, int max, int maxAbs) {
      int sum = origin + delta;
      // Sum equal to min counts as in range, so the second branch only handles sums below min.
      // Example: origin 10, delta 8, range [0,15): sum 18 is outside, so the step becomes 15-10=5,
      // capped by maxAbs.
      return inRange(sum, min, max) ? delta : (sum <= min ? clampDelta(min, origin, maxAbs) : clampDelta(max, origin, maxAbs));
   }

   public static int clampStepFromZero(int origin, int min, int max, int maxAbs) {
      // With zero delta this returns 0 when origin is inside the range, otherwise the capped
      // offset back to the nearer bound.
      return clampStep(origin, 0, min, max, maxAbs);
   }

   public static int ceilDivide(int value, int divisor, boolean roundUp) {
      if (roundUp) {
         // Example: 7 over 4 rounding up gives (7+4-1)/4 = 2. A zero divisor throws.
         value += divisor;
         value--;
      }
      return value / divisor;
   }

   public static int clampIndex(int index, int min, int size) {
      if(index < min) {
         return min;
      } else {
         // For example, index 9 with size 5 gives 4.
         return index >= size ? size -1 : index;
      }
   }

   public static boolean pointInRect(int pointX, int pointY, int x, int y, int width, int height) {
      return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
   }

   /** Divide by power-of-2 or by arbitrary divisor. For 32 uses >> 5, etc. */
   public static int shiftDivide(int value, int power2) {
      if (power2 == 0) {
         return 0;
      }
      if (power2 == 16) {
         // For negative values the shifts round toward negative infinity, unlike the final
         // division: -1 >> 4 is -1 but -1 / 16 is 0.
         return value >> 4;
      }
      if (power2 == 32) {
         return value >> 5;
      }
      if (power2 == 8) {
         return value >> 3;
      }
      return value / power2;
   }

   /** Modulo by power-of-2 or by arbitrary divisor. */
   public static int tileModulo(int value, int divisor) {
      if (divisor == 0) {
         return 0;
      }
      if (divisor == 16) {
         // The masks give non-negative results for negative values (-1 & 15 is 15), while % keeps
         // the sign (-1 % 16 is -1).
         return value & 15;
      }
      if (divisor == 32) {
         return value & 31;
      }
      if (divisor == 8) {
         return value & 7;
      }
      return value % divisor;
   }
}
