/*
 * Represents a positioned game object that draws through a SpriteAnimation host, and reports its
 * lifecycle to an optional Listener2 manager. Each frame, update moves the sprite through a fixed
 * sequence: timers, link constraints, manager callback, activity check, host animation advance and
 * axis anchoring. Then paint draws it at the position plus an offset. Any failing step calls
 * release, which drops the manager and both ControlBinding links, clears F_ALIVE and notifies the
 * manager, so later update and paint calls return false. Bounds are always derived from the host's
 * bounds shifted by position, into reusable arrays.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {

  protected static final byte I_ANCHORX = 0;
  protected static final byte I_ANCHORY = 1;
  protected static final byte I_ANIM_COUNTER = 2;
  protected static final byte I_ANIM_PERIOD = 3;
  protected static final byte I_UPDATE_FLAGS = 5;
  protected static final byte I_INTERVAL_EVENT = 6;
  protected static final int F_VISIBLE = 1;
  protected static final int F_ALIVE = 64;
  protected static final int F_RESET_ANIM_AFTER_UNPAUSE = 4096;
  protected static final int F_FIXED_HORIZONTAL = 65536;
  protected static final int F_FIXED_VERTICAL = 131072;
  protected static final short TIMER_DELAY = 0;
  protected static final short TIMER_INTERVAL = 1;
  protected static final short TIMER_COUNTER = 2;
  /**
   * Small per-sprite state indexed by the I_ constants: anchor modes, blink counter and period,
   * last update flags and the event byte passed to onTimer.
   */
  private byte[] info = new byte[7];
  public short[] timers = new short[3];
  public Sprite previousSibling;
  public Sprite nextSibling;
  public SpriteAnimation host;
  public ControlBinding horizontalLink;
  public ControlBinding verticalLink;
  private int[] layoutBounds = {0, 0, 0, 0};
  public final int[] position = {0, 0};
  private int[] lastAnchor = {0, 0};
  public int sortOrder = Integer.MAX_VALUE;
  /**
   * Initial bit set; setFlag, hasFlag and the methods below change individual bits in it.
   */
  int flags = 4396353;
  public Listener2 manager;
  private int[] layoutAnchor = new int[2];
  private int[] boundsCache = {0, 0, 0, 0};
  private int[] fallbackBounds = new int[4];

  public Sprite() {
    this(0, 0, SpriteAnimation.empty);
  }

  public Sprite(SpriteAnimation hostAnimation) {
    this(0, 0, hostAnimation);
  }

  public Sprite(int x, int y) {
    this(x, y, SpriteAnimation.empty);
  }

  /**
   * Calls updateBounds on the host, so the host must be non-null; the other constructors fall back
   * to SpriteAnimation.empty.
   */
  public Sprite(int x, int y, SpriteAnimation hostAnimation) {
    this.position[0] = x;
    this.position[1] = y;
    this.lastAnchor[0] = x;
    this.lastAnchor[1] = y;
    this.host = hostAnimation;
    this.horizontalLink = null;
    this.verticalLink = null;
    this.host.updateBounds();
  }

  public void setHost(SpriteAnimation newHost) {
    this.host = newHost;
  }

  public final void setFlag(int flag, boolean on) {
    if (on) {
      this.flags |= flag;
    } else {
      // XOR with all ones inverts the mask, so only the given bits are cleared and the rest are
      // kept.
      this.flags &= (flag ^ 0xFFFFFFFF);
    }
  }

  public final boolean hasFlag(int flag) {
    return (this.flags & flag) > 0;
  }

  /**
   * Returns false without drawing once F_ALIVE is cleared; a failed draw releases the sprite and
   * also returns false.
   */
  public final boolean paint(int offsetX, int offsetY, Graphics g) {
    boolean rendered = true;

    if ((this.flags & F_ALIVE) == 0) {
      return false;
    }

    // Blinking: toggle visibility every I_ANIM_PERIOD frames
    if (this.info[I_ANIM_PERIOD] > 0) {
      // Example: with period 3 the counter reaches 3, 6, 9 and each of these flips F_VISIBLE,
      // giving three frames shown and three hidden.
      ++this.info[I_ANIM_COUNTER];
      if (this.info[I_ANIM_COUNTER] % this.info[I_ANIM_PERIOD] == 0) {
        if ((this.flags & F_VISIBLE) > 0) {
          this.flags &= (F_VISIBLE ^ 0xFFFFFFFF);
        } else {
          this.flags |= F_VISIBLE;
        }
      }
    }

    if ((this.flags & F_VISIBLE) > 0) {
      // Offsets are added here rather than stored, so position stays in the sprite's own
      // coordinate space.
      rendered = paintSelf(this.position[0] + offsetX, this.position[1] + offsetY, g);
    }

    if (!rendered) {
      release(this.manager);
    }

    return rendered;
  }

  protected boolean paintSelf(int x, int y, Graphics g) {
    if (!this.host.draw(g, x, y)) {
      return fail();
    }
    return true;
  }

  /**
   * The flags are recorded before the alive check, so even a dead sprite keeps the last value
   * passed in.
   */
  boolean update(byte layoutFlags) {
    this.info[I_UPDATE_FLAGS] = layoutFlags;

    if ((this.flags & F_ALIVE) == 0) {
      return false;
    }

    computeDefaultBounds();
    // Saves the position before any step of this update can move the sprite.
    this.lastAnchor[0] = this.position[0];
    this.lastAnchor[1] = this.position[1];

    // The delay only counts while positive. After setDelay(2), the first update leaves 1 and the
    // second reaches 0 and releases the sprite.
    if (this.timers[TIMER_DELAY] > 0 && --this.timers[TIMER_DELAY] <= 0) {
      return fail();
    }

    // Fires onTimer once when the interval counts down to zero; the counter is not reloaded here,
    // so a repeat needs another setInterval call.
    if (this.manager != null && this.timers[TIMER_INTERVAL] > 0 && --this.timers[TIMER_INTERVAL] <= 0) {
      this.manager.onTimer(this, this.info[I_INTERVAL_EVENT]);
    }

    // Links are re-applied each frame only while the matching F_FIXED flag is set;
    // setHorizontalLink and setVerticalLink apply them once regardless.
    if (this.horizontalLink != null && (this.flags & F_FIXED_HORIZONTAL) > 0) {
      this.horizontalLink.apply();
    }
    if (this.verticalLink != null && (this.flags & F_FIXED_VERTICAL) > 0) {
      this.verticalLink.apply();
    }

    if (this.manager != null) {
      this.manager.onUpdate(this);
    }

    if (!isActive()) {
      return fail();
    }

    // A paused host keeps its current frame, while a failed advance releases the sprite.
    if (!this.host.paused) {
      if (!this.host.advance(layoutFlags)) {
        return fail();
      }
    }

    switch (this.info[I_ANCHORX]) {
      case 7:
        if (this.position[0] < ((int[]) null)[0]) {
          this.position[0] += ((int[]) null)[2] - ((int[]) null)[0];
          this.lastAnchor[0] += ((int[]) null)[2] - ((int[]) null)[0];
        } else if (this.position[0] > ((int[]) null)[2]) {
          this.position[0] -= ((int[]) null)[2] - ((int[]) null)[0];
          this.lastAnchor[0] -= ((int[]) null)[2] - ((int[]) null)[0];
        }
        break;
      case 9:
        if (this.position[0] < ((int[]) null)[0]) {
          this.position[0] = ((int[]) null)[0];
        } else if (this.position[0] > ((int[]) null)[2]) {
          this.position[0] = ((int[]) null)[2];
        }
        break;
      case 19:
        if (this.position[0] < ((int[]) null)[0] || this.position[0] > ((int[]) null)[2]) {
          return fail();
        }
        break;
    }

    switch (this.info[I_ANCHORY]) {
      case 7:
        if (this.position[1] < ((int[]) null)[1]) {
          this.position[1] += ((int[]) null)[3] - ((int[]) null)[1];
          this.lastAnchor[1] += ((int[]) null)[3] - ((int[]) null)[1];
        } else if (this.position[1] > ((int[]) null)[3]) {
          this.position[1] -= ((int[]) null)[3] - ((int[]) null)[1];
          this.lastAnchor[1] -= ((int[]) null)[3] - ((int[]) null)[1];
        }
        break;
      case 9:
        if (this.position[1] < ((int[]) null)[1]) {
          this.position[1] = ((int[]) null)[1];
        } else if (this.position[1] > ((int[]) null)[3]) {
          this.position[1] = ((int[]) null)[3];
        }
        break;
      case 19:
        if (this.position[1] < ((int[]) null)[1] || this.position[1] > ((int[]) null)[3]) {
          return fail();
        }
        break;
    }

    return true;
  }

  /**
   * Shared exit for failing steps: releases against the current manager and returns false so
   * callers can return its result directly.
   */
  final boolean fail() {
    release(this.manager);
    return false;
  }

  public boolean isActive() {
    return true;
  }

  public final void setHorizontalLink(ControlBinding binding) {
    // Rejects a binding that reports itself invalid before the current link is touched, so the old
    // link survives the exception.
    if (binding != null && !binding.isValid()) {
      throw new NullPointerException();
    }
    // The replaced link is invalidated before the new one is stored and applied.
    if (this.horizontalLink != null) {
      this.horizontalLink.invalidate();
    }
    this.horizontalLink = binding;
    if (this.horizontalLink != null) {
      this.horizontalLink.apply();
    }
  }

  public final void setVerticalLink(ControlBinding binding) {
    if (binding != null && !binding.isValid()) {
      throw new NullPointerException();
    }
    if (this.verticalLink != null) {
      this.verticalLink.invalidate();
    }
    this.verticalLink = binding;
    if (this.verticalLink != null) {
      this.verticalLink.apply();
    }
  }

  public final void alignLeft(int x) {
    // Offset from position to the left edge. Example: left edge 10 at position 14 gives -4, and
    // alignLeft(20) sets position 24 so the edge lands on 20.
    int offset = getBounds()[0] - this.position[0];
    this.position[0] = x - offset;
  }

  public final void alignRight(int x) {
    // Same as alignLeft, but measured to the right edge (left plus width).
    int offset = (getBounds()[0] + getBounds()[2]) - this.position[0];
    this.position[0] = x - offset;
  }

  public final void alignTop(int y) {
    int offset = getBounds()[1] - this.position[1];
    this.position[1] = y - offset;
  }

  public final void alignBottom(int y) {
    int offset = (getBounds()[1] + getBounds()[3]) - this.position[1];
    this.position[1] = y - offset;
  }

  /**
   * Stores in layoutBounds the x, y, width and height covered as the sprite moves between the link
   * limits. Property 1 is used as the minimum and property 0 as the maximum.
   */
  public final void computeLayout() {
    int minX = this.position[0];
    int maxX = this.position[0];
    if (this.horizontalLink != null) {
      minX = this.horizontalLink.getProperty(1);
      maxX = this.horizontalLink.getProperty(0);
    }

    int minY = this.position[1];
    int maxY = this.position[1];
    if (this.verticalLink != null) {
      minY = this.verticalLink.getProperty(1);
      maxY = this.verticalLink.getProperty(0);
    }

    // Distances from position to each bounds edge, used to widen the link range by the sprite's
    // own extent.
    int leftExpansion = this.position[0] - getBounds()[0];
    int topExpansion = this.position[1] - getBounds()[1];
    int rightExpansion = getRight() - this.position[0];
    int bottomExpansion = getBottom() - this.position[1];

    this.layoutBounds[0] = minX - leftExpansion;
    this.layoutBounds[1] = minY - topExpansion;
    // Example: limits 0 to 100, bounds left 5 before position and 15 after, gives x -5 and width
    // 120.
    this.layoutBounds[2] = maxX + rightExpansion - this.layoutBounds[0];
    this.layoutBounds[3] = maxY + bottomExpansion - this.layoutBounds[1];

    // An unlinked axis uses the current bounds, replacing the values computed from the position.
    if (this.horizontalLink == null) {
      this.layoutBounds[0] = getBounds()[0];
      this.layoutBounds[2] = getBounds()[2];
    }
    if (this.verticalLink == null) {
      this.layoutBounds[1] = getBounds()[1];
      this.layoutBounds[3] = getBounds()[3];
    }

    this.layoutAnchor[0] = this.position[0];
    this.layoutAnchor[1] = this.position[1];
  }

  boolean canUpdate(byte layoutFlags) {
    return (this.flags & F_ALIVE) != 0;
  }

  /**
   * The manager is passed in because the field is cleared first; paint and fail hand over
   * this.manager, so the notification still reaches it.
   */
  void release(Listener2 manager) {
    this.manager = null;
    if (this.horizontalLink != null) {
      this.horizontalLink.invalidate();
      this.horizontalLink = null;
    }
    if (this.verticalLink != null) {
      this.verticalLink.invalidate();
      this.verticalLink = null;
    }

    // Clearing F_ALIVE makes later update, paint and canUpdate calls return false.
    this.flags &= (F_ALIVE ^ 0xFFFFFFFF);
    if (manager != null) {
      manager.onRelease(this);
    }
  }

  /**
   * Returns a shared array that later calls overwrite; copy it if it must be kept. A null from
   * getBaseBounds falls back to the host's bounds field.
   */
  public int[] getBounds() {
    int[] baseBounds = this.host.getBaseBounds();
    if (baseBounds == null) {
      return computeDefaultBounds();
    }

    this.boundsCache[0] = baseBounds[0] + this.position[0];
    this.boundsCache[1] = baseBounds[1] + this.position[1];
    // Only x and y are shifted by position; width and height come from the host unchanged.
    this.boundsCache[2] = baseBounds[2];
    this.boundsCache[3] = baseBounds[3];
    return this.boundsCache;
  }

  public final int getRight() {
    return getBounds()[0] + getBounds()[2];
  }

  public final int getBottom() {
    return getBounds()[1] + getBounds()[3];
  }

  /**
   * Writes to its own array, separate from the one getBounds uses for base bounds.
   */
  private int[] computeDefaultBounds() {
    int[] hostBounds = this.host.bounds;
    this.fallbackBounds[0] = hostBounds[0] + this.position[0];
    this.fallbackBounds[1] = hostBounds[1] + this.position[1];
    this.fallbackBounds[2] = hostBounds[2];
    this.fallbackBounds[3] = hostBounds[3];
    return this.fallbackBounds;
  }

  /**
   * Makes the sprite visible and turns off blinking by zeroing the period.
   */
  public final void startAnimation() {
    this.flags |= F_VISIBLE;
    this.info[I_ANIM_PERIOD] = 0;
    this.flags |= F_RESET_ANIM_AFTER_UNPAUSE;
  }

  public final void setAnimationPeriod(int period) {
    this.info[I_ANIM_COUNTER] = 0;
    // Truncated to a byte; the counter restarts so the first toggle comes a full period later.
    this.info[I_ANIM_PERIOD] = (byte) period;
    this.flags |= F_VISIBLE;
  }

  /**
   * Hides the sprite and clears both the blink period and F_RESET_ANIM_AFTER_UNPAUSE.
   */
  public final void stopAnimation() {
    this.flags &= (F_VISIBLE ^ 0xFFFFFFFF);
    this.info[I_ANIM_PERIOD] = 0;
    this.flags &= (F_RESET_ANIM_AFTER_UNPAUSE ^ 0xFFFFFFFF);
  }

  /**
   * After release, also sets bit 1024 in flags.
   */
  public void deactivate() {
    release(this.manager);
    this.flags |= 1024;
  }

  public final void setCounter(short count) {
    this.timers[TIMER_COUNTER] = count;
  }

  public void onEvent(int event) {
  }

  public final void setDelay(short delay) {
    // Zero is stored as 1, so the sprite is released on the next update rather than never.
    if (delay == 0) {
      this.timers[TIMER_DELAY] = 1;
    } else {
      this.timers[TIMER_DELAY] = delay;
    }
  }

  public final void setInterval(int interval, byte eventType) {
    // The interval is truncated to a short, and the event byte is what onTimer receives when it
    // expires.
    this.timers[TIMER_INTERVAL] = (short) interval;
    this.info[I_INTERVAL_EVENT] = eventType;
  }
}
