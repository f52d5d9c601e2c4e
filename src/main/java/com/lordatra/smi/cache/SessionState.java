/*
 * Holds one process-wide SessionState whose fields cache connection status, a retry count, several
 * times and strings, a ConfigHolder, a SessionSettings and an AtomicLong deadline. getInstance
 * creates the instance lazily under the class lock, while createInstance replaces it without that
 * lock. Each getter and setter also rewrites the static counters stateIndex and stateSeq modulo
 * 128. In many of them the parity of a step decides between returning and throwing.
 * scheduleDeadline sets the deadline from the current clock and interval, and getDeadlineMillis
 * reads it back.
 */
package com.lordatra.smi.cache;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Singleton class to cache dynamic session state.
 */
public class SessionState {

  /**
   * Set to 69 by initShiftBits during class initialization; decode subtracts it from each shifted
   * char.
   */
  private static int shiftBits;
  private static int stateSeq;
  private static SessionState instance;
  /**
   * Counter paired with stateSeq; most methods set one from the other plus a constant, modulo 128.
   */
  private static int stateIndex;

  private boolean connected = false;
  /**
   * Starts at -1 rather than 0 until setRetryCount is called.
   */
  private int retryCount = -1;
  private long timestamp = 0;
  private long ttl = 0;
  /**
   * Read by scheduleDeadline, which subtracts it from the requested value on its even-step branch.
   */
  private long interval = 0;
  private long lastSeen = 0;
  private long expiry = 0;
  private String name = "";
  private String token = "";
  private String label = "";
  private String endpoint = "";
  private String key = "";
  private String secret = "";
  private String alias = "";
  private String nonce = "";
  private String region = "";
  private String version = "";
  private ConfigHolder config;

  /**
   * Holds -1 until scheduleDeadline stores an absolute time; AtomicLong makes each single read and
   * write of it atomic.
   */
  private AtomicLong deadline;

  private SessionSettings settings;

  static {
    // stateIndex is set before anything reads it; stateSeq is still 0 here, so the step below is
    // 69 and stateIndex ends at 69.
    stateIndex = 1;
    initShiftBits();
    instance = null;
    int step = stateSeq + 69;
    stateIndex = step % 128;
    int parity = step % 2;
  }

  private SessionState() {
    // The decoded string is interned and dropped; only decode's counter writes and any exception
    // it raises affect construction.
    decode(4, 145, "\0\0\0\0", true, 4).intern();
    config = ConfigHolder.DEFAULT;

    deadline = new AtomicLong(-1);

    settings = new SessionSettings();
  }

  /**
   * Replaces any existing instance without taking the class lock that getInstance uses, so
   * references already handed out keep the old state.
   */
  public static void createInstance() {
    instance = null;
    instance = new SessionState();
    int step = stateSeq + 35;
    stateIndex = step % 128;
    int parity = step % 2;
  }

  public static void initShiftBits() {
    shiftBits = 69;
  }

  /**
   * Goes through getInstance, so the singleton is created if needed. If stateIndex is 69 when the
   * second step is taken, that step is 98, which is even, and settings is returned. An odd step
   * ends in throw null, which raises NullPointerException.
   */
  public static SessionSettings getSettings(){
    int step = stateIndex + 85;
    stateSeq = step % 128;
    int parity = step % 2;
    SessionSettings settings = getInstance().settings;
    int nextStep = stateIndex + 29;
    stateSeq = nextStep % 128;
    if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
      return settings;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * The null check and creation run under the class lock, so concurrent first calls build one
   * instance; the return reads the field after the lock is released.
   */
  public static SessionState getInstance() {
    synchronized (SessionState.class) {
      if (instance == null) {
        instance = new SessionState();
      }
    }
    return instance;
  }

  /**
   * Decodes a string by shifting its chars, then optionally rotating and reversing the result.
   */
  private static String decode(int cipherKey, int checksum, String inputData, boolean sortData, int rotationAmount) {
    // inputData must hold at least cipherKey chars, since the loop indexes it up to cipherKey-1; a
    // null inputData fails at the first read.
    Object key = inputData;
    int seq = stateSeq;
    int step = seq + 17;
    stateIndex = step % 128;
    int parity = step % 2;
    int reversedIndex = 0;
    if ((inputData != null ? 1 : 0) == 1) {
      seq += 17;
      stateIndex = seq % 128;
      int seqParity = seq % 2;
      key = inputData.toCharArray();
    }
    char[] inputChars = (char[]) key;
    char[] dataChars = new char[cipherKey];
    int index = 0;
    while ((index < cipherKey ? 0 : 1) == 0) {
      int loopStep = stateSeq + 45;
      stateIndex = loopStep % 128;
      // On an odd step each char becomes input plus checksum minus shiftBits: with checksum 145
      // and shiftBits 69 the net shift is +76 per char.
      if ((loopStep % 2 == 0 ? 23 : 83) != 23) {
        dataChars[index] = (char) (inputChars[index] + checksum);
        dataChars[index] -= shiftBits;
        index++;
        continue;
      }
      // The even-step branch uses a different formula and jumps the index forward by 49.
      dataChars[index] = (char) (checksum / inputChars[index]);
      dataChars[index] >>>= shiftBits;
      index += 49;
    }
    // Rotates left by rotationAmount: for cipherKey 4 and rotation 1, abcd becomes bcda. A
    // rotation equal to cipherKey leaves the order unchanged. One larger than cipherKey makes
    // split negative, so arraycopy throws.
    if (rotationAmount > 0) {
      char[] tempBytes = new char[cipherKey];
      System.arraycopy(dataChars, 0, tempBytes, 0, cipherKey);
      int split = cipherKey - rotationAmount;
      System.arraycopy(tempBytes, 0, dataChars, split, rotationAmount);
      System.arraycopy(tempBytes, rotationAmount, dataChars, 0, split);
    }
    // Despite the flag's name, this reverses the chars rather than sorting them.
    if (sortData) {
      int reverseStep = stateIndex + 5;
      stateSeq = reverseStep % 128;
      int reverseParity = reverseStep % 2;
      char[] dataChars2 = new char[cipherKey];
      for (; (reversedIndex < cipherKey ? 90 : 11) != 11; reversedIndex++) {
        dataChars2[reversedIndex] = dataChars[cipherKey - reversedIndex - 1];
      }
      int afterStep = stateSeq + 23;
      stateIndex = afterStep % 128;
      int afterParity = afterStep % 2;
      dataChars = dataChars2;
    }
    return new String(dataChars);
  }

  /**
   * Returns timestamp on every call; the counter writes around the read do not change the result.
   */
  public final long getTimestamp() {
    int step = stateSeq + 79;
    int index = stateIndex = step % 128;
    int parity = step % 2;
    long value = timestamp;
    int nextStep = index + 51;
    stateSeq = nextStep % 128;
    int nextParity = nextStep % 2;
    return value;
  }

  /**
   * The field is written before the parity check, so even when the division by zero throws
   * ArithmeticException the new timestamp is already stored.
   */
  public final void setTimestamp(long value) {
    int step = stateIndex + 67;
    int seq = stateSeq = step % 128;
    int parity = step % 2;
    timestamp = value;
    int nextStep = seq + 97;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
      return;
    }
    try {
      int trap = 3 / 0;
      return;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Both steps are computed from the same stateIndex snapshot, so stateSeq ends at stateIndex+25
   * modulo 128.
   */
  public final boolean isConnected() {
    int index = stateIndex;
    int step = index + 37;
    stateSeq = step % 128;
    int parity = step % 2;
    boolean value = connected;
    int nextStep = index + 25;
    stateSeq = nextStep % 128;
    int nextParity = nextStep % 2;
    return value;
  }

  /**
   * connected is stored first; an odd step then raises ArithmeticException from the division.
   */
  public final void setConnected(boolean value) {
    int step = stateIndex + 125;
    stateSeq = step % 128;
    int branch = step % 2 != 0 ? 24 : 3;
    connected = value;
    if (branch != 3) {
      try {
        int trap = 2 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  /**
   * Returns ttl only when stateSeq is even, which makes the step odd; for example stateSeq 0 gives
   * step 113. Otherwise throw null raises NullPointerException.
   */
  public final long getTtl() {
    int step = stateSeq + 113;
    int index = step % 128;
    stateIndex = index;
    if ((step % 2 == 0 ? 0 : 1) == 1) {
      long value = ttl;
      index += 109;
      stateSeq = index % 128;
      int parity = index % 2;
      return value;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final void setTtl(long value) {
    int index = stateIndex;
    int step = index + 71;
    stateSeq = step % 128;
    int parity = step % 2;
    ttl = value;
    int nextStep = index + 41;
    stateSeq = nextStep % 128;
    if ((nextStep % 2 != 0 ? 68 : 8) != 68) {
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final String getName() {
    int seq = stateSeq;
    int step = seq + 29;
    stateIndex = step % 128;
    int parity = step % 2;
    String value = name;
    int nextStep = seq + 81;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 33 : 97) != 33) {
      return value;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final void setName(String value) {
    int step = stateSeq + 39;
    int index = stateIndex = step % 128;
    int parity = step % 2;
    name = value;
    int nextStep = index + 111;
    stateSeq = nextStep % 128;
    if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
      try {
        int trap = 9 / 0;
        return;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  /**
   * Never throws: both counter writes go to stateIndex and the value is returned unconditionally.
   */
  public final int getRetryCount() {
    int seq = stateSeq;
    int step = seq + 17;
    stateIndex = step % 128;
    int parity = step % 2;
    int value = retryCount;
    int nextStep = seq + 39;
    stateIndex = nextStep % 128;
    int nextParity = nextStep % 2;
    return value;
  }

  public final void setRetryCount(int value) {
    int seq = stateSeq;
    int step = seq + 95;
    stateIndex = step % 128;
    int parity = step % 2;
    retryCount = value;
    int nextStep = seq + 121;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 32 : 2) == 2) {
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * token is read on both branches, but on an even step the division by zero throws before it is
   * returned.
   */
  public final String getToken() {
    int step = stateSeq + 27;
    stateIndex = step % 128;
    String value;
    if ((step % 2 == 0 ? 53 : 50) != 50) {
      value = token;
      try {
        int trap = 39 / 0;
      } catch (Throwable e) {
        throw e;
      }
    } else {
      value = token;
    }
    return value;
  }

  /**
   * Stores token, then throws NullPointerException when stateSeq+39 is even, that is, when
   * stateSeq is odd.
   */
  public final void setToken(String value) {
    int step = stateSeq + 39;
    stateIndex = step % 128;
    int even = step % 2 == 0 ? 1 : 0;
    token = value;
    if (even != 1) {
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final String getLabel() {
    int step = stateIndex + 7;
    int seq = stateSeq = step % 128;
    int parity = step % 2;
    String value = label;
    int nextStep = seq + 41;
    stateIndex = nextStep % 128;
    int nextParity = nextStep % 2;
    return value;
  }

  /**
   * Has no throwing branch: label is stored and the method returns after updating the counters.
   */
  public final void setLabel(String value) {
    int step = stateSeq + 71;
    int index = stateIndex = step % 128;
    int parity = step % 2;
    label = value;
    int nextStep = index + 37;
    stateSeq = nextStep % 128;
    int nextParity = nextStep % 2;
  }

  public final void setInterval(long value) {
    int step = stateIndex + 119;
    int seq = stateSeq = step % 128;
    int parity = step % 2;
    interval = value;
    int nextStep = seq + 115;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
      return;
    }
    try {
      int trap = 97 / 0;
      return;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final String getEndpoint() {
    int index = stateIndex;
    int step = index + 97;
    stateSeq = step % 128;
    if ((step % 2 != 0 ? 24 : 41) != 24) {
      String value = endpoint;
      index += 123;
      stateSeq = index % 128;
      int parity = index % 2;
      return value;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * endpoint is stored before an even step reaches the division by zero, so the value persists
   * even when the call throws.
   */
  public final void setEndpoint(String value) {
    int step = stateSeq + 23;
    int index = step % 128;
    stateIndex = index;
    int odd = step % 2 == 0 ? 0 : 1;
    endpoint = value;
    if (odd == 0) {
      try {
        int trap = 89 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    index += 73;
    stateSeq = index % 128;
    int parity = index % 2;
  }

  /**
   * Both checks use the same stateSeq snapshot: the steps stateSeq+71 and stateSeq+49 differ by 22
   * and so share parity, which means the second check returns key whenever the first one passes.
   */
  public final String getKey() {
    int seq = stateSeq;
    int step = seq + 71;
    stateIndex = step % 128;
    if ((step % 2 == 0 ? 92 : 45) != 92) {
      String value = key;
      seq += 49;
      stateIndex = seq % 128;
      if ((seq % 2 == 0 ? 4 : 20) != 4) {
        return value;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final void setKey(String value) {
    int step = stateIndex + 79;
    stateSeq = step % 128;
    int odd = step % 2 != 0 ? 1 : 0;
    key = value;
    if (odd != 1) {
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final String getSecret() {
    int step = stateSeq + 71;
    int index = step % 128;
    stateIndex = index;
    if ((step % 2 == 0 ? 0 : 1) == 1) {
      String value = secret;
      index += 105;
      stateSeq = index % 128;
      int parity = index % 2;
      return value;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final void setSecret(String value) {
    int seq = stateSeq;
    int step = seq + 47;
    stateIndex = step % 128;
    int parity = step % 2;
    secret = value;
    int nextStep = seq + 61;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 85 : 57) != 85) {
      return;
    }
    try {
      int trap = 12 / 0;
      return;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Returns alias directly only when the step is even; an odd step reaches throw null.
   */
  public final String getAlias() {
    int step = stateIndex + 19;
    stateSeq = step % 128;
    if ((step % 2 != 0 ? 53 : 61) == 61) {
      return alias;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * On an odd step the alias is stored and the counter moves again before returning. On an even
   * step the stored alias stays but NullPointerException is raised.
   */
  public final void setAlias(String value) {
    int seq = stateSeq;
    int step = seq + 73;
    stateIndex = step % 128;
    int even = step % 2 == 0 ? 1 : 0;
    alias = value;
    if (even == 0) {
      seq += 123;
      stateIndex = seq % 128;
      int parity = seq % 2;
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final String getNonce() {
    int seq = stateSeq;
    int step = seq + 15;
    stateIndex = step % 128;
    int parity = step % 2;
    String value = nonce;
    int nextStep = seq + 125;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 50 : 80) == 80) {
      return value;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final void setNonce(String value) {
    int step = stateIndex + 77;
    int seq = stateSeq = step % 128;
    int parity = step % 2;
    nonce = value;
    int nextStep = seq + 53;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 93 : 40) != 93) {
      return;
    }
    try {
      int trap = 48 / 0;
      return;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final String getRegion() {
    int step = stateSeq + 39;
    stateIndex = step % 128;
    String value;
    if ((step % 2 == 0 ? 32 : 51) != 51) {
      value = region;
      try {
        int trap = 76 / 0;
      } catch (Throwable e) {
        throw e;
      }
    } else {
      value = region;
    }
    return value;
  }

  public final void setRegion(String value) {
    int step = stateIndex + 69;
    int seq = stateSeq = step % 128;
    int parity = step % 2;
    region = value;
    int nextStep = seq + 29;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 1 : 0) == 0) {
      return;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final String getVersion() {
    int step = stateIndex + 5;
    int seq = stateSeq = step % 128;
    int parity = step % 2;
    String value = version;
    int nextStep = seq + 35;
    stateIndex = nextStep % 128;
    int nextParity = nextStep % 2;
    return value;
  }

  /**
   * version is stored first; an odd step then throws from the division before the trailing counter
   * update.
   */
  public final void setVersion(String value) {
    int index = stateIndex;
    int step = index + 57;
    stateSeq = step % 128;
    int even = step % 2 != 0 ? 0 : 1;
    version = value;
    if (even == 0) {
      try {
        int trap = 72 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    index += 101;
    stateSeq = index % 128;
    int parity = index % 2;
  }

  /**
   * Always returns the stored holder, which is ConfigHolder.DEFAULT until setConfig replaces it.
   */
  public final ConfigHolder getConfig() {
    int index = stateIndex;
    int step = index + 123;
    stateSeq = step % 128;
    int parity = step % 2;
    ConfigHolder configHolder = config;
    int nextStep = index + 1;
    stateSeq = nextStep % 128;
    int nextParity = nextStep % 2;
    return configHolder;
  }

  public final void setConfig(ConfigHolder configHolder) {
    int seq = stateSeq;
    int step = seq + 111;
    stateIndex = step % 128;
    int parity = step % 2;
    config = configHolder;
    int nextStep = seq + 43;
    stateIndex = nextStep % 128;
    int nextParity = nextStep % 2;
  }

  /**
   * Returns lastSeen only when stateSeq+87 is odd, so stateSeq must be even.
   */
  public final long getLastSeen() {
    int seq = stateSeq;
    int step = seq + 125;
    stateIndex = step % 128;
    int parity = step % 2;
    long value = lastSeen;
    int nextStep = seq + 87;
    stateIndex = nextStep % 128;
    if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
      return value;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public final void setLastSeen(long value) {
    int step = stateIndex + 67;
    int seq = stateSeq = step % 128;
    int parity = step % 2;
    lastSeen = value;
    int nextStep = seq + 19;
    stateIndex = nextStep % 128;
    int nextParity = nextStep % 2;
  }

  /**
   * Returns expiry only when stateIndex+83 is even, so stateIndex must be odd.
   */
  public final long getExpiry() {
    int step = stateIndex + 83;
    stateSeq = step % 128;
    if ((step % 2 != 0 ? 1 : 0) == 0) {
      return expiry;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * expiry is stored first; an odd step (stateIndex+85 odd, that is, stateIndex even) then hits
   * the division by zero.
   */
  public final void setExpiry(long value) {
    int index = stateIndex;
    int step = index + 67;
    stateSeq = step % 128;
    int parity = step % 2;
    expiry = value;
    int nextStep = index + 85;
    stateSeq = nextStep % 128;
    if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
      return;
    }
    try {
      int trap = 65 / 0;
      return;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * On an even step the deadline is now plus value minus interval: value 5000 and interval 1000
   * give now+4000. The odd-step branch divides the clock by value % interval instead, which throws
   * ArithmeticException when interval is 0 or divides value evenly.
   */
  public final void scheduleDeadline(long value) {
    int step = stateIndex + 77;
    stateSeq = step % 128;
    AtomicLong target;
    long millis;
    if ((step % 2 != 0 ? 39 : 95) != 95) {
      long delay = value % interval;
      target = deadline;
      millis = System.currentTimeMillis() / delay;
    } else {
      long delay = value - interval;
      target = deadline;
      millis = System.currentTimeMillis() + delay;
    }
    // Only this write changes deadline after construction.
    target.set(millis);
  }

  /**
   * Returns -1 until scheduleDeadline has run; the read itself is atomic.
   */
  public final long getDeadlineMillis() {
    int step = stateIndex + 27;
    stateSeq = step % 128;
    int parity = step % 2;
    long value = deadline.get();
    int nextStep = stateSeq + 17;
    stateIndex = nextStep % 128;
    int nextParity = nextStep % 2;
    return value;
  }

}
