/*
 * Rebuilds a string for a small integer id by XOR-ing a 20-char slice of a static char table, then
 * interns it; decode picks each id's offset and mask, decrypt builds the characters, and both
 * update shared static counters.
 */
package com.lordatra.smi.cache;

public final class StringDecoder {
  private static char[] encoded = {};
  private static int counter = 1;
  private static long key = 3107738671345270451L;
  private static int savedState;

  // Returns the decoded, interned string for the given id; the counter updates are obfuscated control flow.
  public static String decode(int id)
  {
    int step = counter + 71;
    savedState = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    String str;
    // Ids 1 through 9 read the slice at offset (id - 1) * 20, so id 3 starts at 40; any other id
    // uses the default slice at 180.
    switch (id)
    {
    case 1: 
      str = decrypt(20, '\000', 0);
      break;
    case 2: 
      str = decrypt(20, '\000', 20);
      break;
    case 3: 
      str = decrypt(20, (char) 64268, 40);
      break;
    case 4: 
      str = decrypt(20, '\000', 60);
      break;
    case 5: 
      str = decrypt(20, '\000', 80).intern();
      int nextStep = counter + 71;
      savedState = nextStep % 128;
      int parity = nextStep % 2;
      return str;
    case 6: 
      str = decrypt(20, (char) 40641, 100);
      break;
    case 7: 
      str = decrypt(20, '\000', 120);
      break;
    case 8: 
      str = decrypt(20, (char) 26039, 140);
      break;
    case 9: 
      str = decrypt(20, '\u682a', 160).intern();
      int lastStep = savedState + 83;
      counter = lastStep % 128;
      int lastParity = lastStep % 2;
      return str;
    default: 
      str = decrypt(20, '\000', 180);
    }
    // Cases 5 and 9 intern and return early, so only the other cases reach this intern.
    return str.intern();
  }

  // XORs len chars of the encoded table starting at off with a position-dependent key and the given mask.
  private static String decrypt(int len, char key3, int off)
  {
    int start = counter + 121;
    int state = savedState = start % 128;
    int startParity = start % 2;
    char[] chars = new char[len];
    int i = 0;
    int step = state + 71;
    while (true) {
      counter = step % 128;
      int stepParity = step % 2;
      if (i >= len) {
        return new String(chars);
      }
      // The long product i * key makes the XOR 64-bit, and the cast keeps its low 16 bits; at i =
      // 0 the char is just the table entry XOR key3.
      chars[i] = (char) (encoded[off + i] ^ i * key ^ key3);
      i++;
      step = savedState + 75;
    }
  }
}
