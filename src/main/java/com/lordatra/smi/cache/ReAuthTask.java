/*
 * Runs as a java.util.TimerTask that asks SmiIntentService to send a re-authentication event
 * whenever the context given at construction is not null. Each run advances the static counters
 * stateIndex and stateSeq, which decode also rewrites. The parity of the step picks one of two
 * branches that differ only in the shifts passed to decode. Any Exception in a branch ends run
 * without sending.
 */
package com.lordatra.smi.cache;

import android.content.Context;

import com.lordatra.smi.SmiIntentService;

import java.util.TimerTask;

/**
 * Timer task that sends a re-authentication event while a context is set.
 */
public final class ReAuthTask extends TimerTask {

 /**
  * Only compared with null; nothing in this class reads it otherwise.
  */
 private Context context;
 private static char[] table = {};
 private static int offset = 270;
 private static boolean decodeFromBytes = true;
 private static boolean decodeFromChars = true;
 private static int stateIndex = 1;
 private static int stateSeq;

    public ReAuthTask(Context context){
        this.context = context;
    }

  @Override
  public final void run(){
    // On a first run with stateIndex still 1, the step is 26, stateSeq becomes 26 and the even
    // step selects branch 72.
    int step = stateIndex + 25;
    stateSeq = step % 128;
    int branch = step % 2 != 0 ? 64 : 72;
    try{
      if (branch != 72) {
        decode(110, null, null, "").intern();
        decode(45, null, null, "").intern();
        if ((context != null ? 1 : 0) == 1) {
          SmiIntentService.sendReAuthEventIntent();
        }
      } else {
        decode(127, null, null, "").intern();
        decode(127, null, null, "").intern();
        if (context != null) {
          SmiIntentService.sendReAuthEventIntent();
        }
      }
    }
    catch(Exception e){
      decode(127, null, null, "").intern();
      return;
    }
    int nextStep = stateIndex + 81;
    stateSeq = nextStep % 128;
    int parity = nextStep % 2;
  }

  /**
   * Decodes a string from the given bytes, chars or codes by looking each value up in the table.
   */
  private static String decode(int shift, String charData, int[] codeData, String byteData) {
    try {
      // Null byte or char input stays null, so whichever path is selected below must have its own
      // input non-null.
      byte[] data = (byte[]) (byteData != null ? byteData.getBytes("") : byteData);
      char[] dataChars = (char[]) (charData != null ? charData.toCharArray() : charData);
      char[] lookup = table;
      int base = offset;
      int mode = decodeFromBytes ? 12 : 91;
      int index = 0;
      if (mode != 91) {
        int length = data.length;
        char[] chars = new char[length];
        while (index < length) {
          int step = stateSeq + 95;
          stateIndex = step % 128;
          if (step % 2 == 0) {
            chars[index] = (char) (lookup[data[(length >> 1) % index] - shift] >> base);
            index += 8;
            continue;
          }
          // Output position i reads input position length-1-i, so the result comes out reversed:
          // for length 3, index 0 reads data[2].
          chars[index] = (char) (lookup[data[length - 1 - index] + shift] - base);
          index++;
        }
        return new String(chars);
      }
      if (decodeFromChars) {
        int step = stateSeq + 71;
        stateIndex = step % 128;
        int length;
        char[] chars;
        if (step % 2 == 0) {
          length = dataChars.length;
          chars = new char[length];
          index = 1;
        } else {
          length = dataChars.length;
          chars = new char[length];
        }
        while ((index < length ? 81 : 44) == 81) {
          chars[index] = (char) (lookup[dataChars[length - 1 - index] - shift] - base);
          index++;
          int nextStep = stateIndex + 51;
          stateSeq = nextStep % 128;
          int parity = nextStep % 2;
        }
        return new String(chars);
      }
      int length = codeData.length;
      char[] chars = new char[length];
      int position = 0;
      while ((position < length ? 1 : 0) != 0) {
        int step = stateIndex + 49;
        stateSeq = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
          chars[position] = (char) (lookup[codeData[length - 1 - position] - shift] - base);
          position++;
          continue;
        }
        chars[position] = (char) (lookup[codeData[length >> 1 << position] * shift] % base);
        position += 117;
      }
      return new String(chars);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to the erased type T lets a checked throwable escape undeclared; the
    // RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
