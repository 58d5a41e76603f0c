/*
 * Shows a vertical menu of items whose backgrounds, labels and idle icons are drawn into images
 * kept in a static cache shared by every instance, one cached image per item position. The vectors
 * titles, titleItems, renderers and items grow together in addItem, so index i in each refers to
 * the same item, and renderItem redraws that item's image whenever its selection or text changes.
 * The mode field orders the work: 0 accepts keys, 1 follows FIRE, 2 scrolls one item to its new
 * row, 3 slides the menu in and 4 slides it out. onUpdate adjusts speeds while something moves,
 * and canHandleKey ends each motion. A chosen item's command, stored in its TIMER_COUNTER slot, is
 * handed to the listener through onTimer.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu extends LayerGroup implements Listener2 {
   /**
    * Cast once when the class is initialized, so GameCanvas.instance must already be a
    * GameMenuScreen at that point or a ClassCastException is thrown.
    */
   private static GameMenuScreen canvas = (GameMenuScreen)GameCanvas.instance;
   /**
    * Command of the item chosen when a slide-out starts; it is reported to the listener only after
    * the menu has left, in the mode 4 branch of canHandleKey.
    */
   private int savedCommand;
   /**
    * Scratch copy of GameCanvas.clipRect so paintSelf can put the clip back after drawing a
    * wrapped item.
    */
   private int[] savedClip = new int[4];
   /**
    * Per-update speed of the item scrolling in mode 2; it starts at 1, grows by 1 while the item
    * is more than half a row from snapTarget and shrinks by 1, never below 1, once it is nearer.
    */
   private int stepSize;
   /**
    * Y the moving item must reach in mode 2, always one row (cellHeight plus itemSpacing) from
    * where the item started.
    */
   private int snapTarget;
   /**
    * Speed of the whole-menu slide in modes 3 and 4; each slide starts it at 4 and onUpdate keeps
    * it between 4 and maxSpeed.
    */
   private int scrollSpeed;
   /**
    * Twice GameMenuScreen.cellSize, assigned in the static block.
    */
   private static final int maxSpeed;
   private int[] borderColors;
   private int[] selectionColors;
   /**
    * Side the menu leaves by when navMode is 1: 0 up, 1 left, 2 down, 3 right, as used in onTimer.
    */
   private int pendingAction;
   private int commandTarget;
   /**
    * Menu coordinate on the moving axis when the slide-in starts; half its distance to dragOrigin
    * is where onUpdate switches from speeding up to slowing down.
    */
   private int startPosition;
   private int scrollAxis;
   /**
    * Slide-in end coordinate given to startScroll, adjusted for axis 2.
    */
   private int dragOrigin;
   private Listener2 listener;
   private SpriteAnimation viewport;
   private BitmapFont font;
   /**
    * Alignment handed to each TextLabel2 created in addItem; the setters replace it with a new
    * object, so labels made earlier keep the old one.
    */
   private Alignment highlight;
   /**
    * Label anchor in renderItem: 0 at the left padding, 1 at the right padding, 2 centred.
    */
   private int itemAlign;
   private int itemWidth;
   private int labelOffset;
   private int padding;
   private int gapX;
   private int itemSpacing;
   private Vector titles;
   private Vector titleItems;
   /**
    * Static so the blank images survive across menus; slot i serves the i-th item of whichever
    * menu is built, and the cache only grows unless preallocateImages or clear resets it.
    */
   private static Vector imageCache;
   private Vector renderers;
   private Vector items;
   private Sprite topFrame;
   private Sprite bottomFrame;
   private RectangleShape topRect;
   private RectangleShape bottomRect;
   private LayerGroup upperGroup;
   private LayerGroup lowerGroup;
   private Sprite upperLeftArrow;
   private Sprite upperRightArrow;
   private Sprite lowerLeftArrow;
   private Sprite lowerRightArrow;
   private LayerGroup rootGroup;
   private int itemCount;
   /**
    * Sum of cellHeight plus itemSpacing over all items; layoutItems and paintSelf use it as the
    * wrap distance.
    */
   private int height;
   private int cellWidth;
   private int cellHeight;
   private int selectedIndex;
   private int mode;
   /**
    * Bit 1 selects the wrapping layout, where items are recentred and scrolled one row per key
    * press; without it the selection changes in place.
    */
   private int layoutFlags = 1;
   /**
    * 0 reports a chosen exiting item at once; 1, set by setPendingAction, slides the menu out
    * first.
    */
   private int navMode = 0;
   private static boolean initialized = false;

   /**
    * Cell size comes from the viewport's base bounds, so every item image matches the frame drawn
    * behind it.
    */
   public ScrollMenu(Listener2 listener, SpriteAnimation viewport, BitmapFont font) {
      initialized = true;
      this.listener = listener;
      this.viewport = viewport;
      this.font = font;
      this.cellWidth = viewport.getBaseBounds()[2];
      this.cellHeight = viewport.getBaseBounds()[3];
      this.gapX = 2;
      this.rootGroup = new LayerGroup();
      this.addChild(this.rootGroup);
      this.titles = new Vector();
      this.titleItems = new Vector();
      this.renderers = new Vector();
      this.items = new Vector();
      if(imageCache == null) {
         imageCache = new Vector();
      }

      this.itemAlign = 1;
      this.itemWidth = ((GameMenuScreen)GameCanvas.instance).getFontHeight();
      this.labelOffset = -1;
      this.padding = 0;
      this.mode = 0;
      this.upperLeftArrow = new Sprite(canvas.arrowSprites[1]);
      this.upperRightArrow = new Sprite(canvas.arrowSprites[3]);
      this.lowerLeftArrow = new Sprite(canvas.arrowSprites[0]);
      this.lowerRightArrow = new Sprite(canvas.arrowSprites[2]);
      this.lowerGroup = new LayerGroup();
      this.lowerGroup.addChild(this.lowerLeftArrow);
      this.lowerGroup.addChild(this.lowerRightArrow);
      this.addChild(this.lowerGroup);
      this.lowerGroup.setAnimationPeriod(Board.frameDelay);
      this.upperGroup = new LayerGroup();
      this.upperGroup.addChild(this.upperLeftArrow);
      this.upperGroup.addChild(this.upperRightArrow);
      this.addChild(this.upperGroup);
      // Side arrows next to the selected item stay stopped until finishSelection finds an item
      // flagged 512.
      this.upperGroup.stopAnimation();
      // Must run before any addItem call, because each new label takes the current highlight.
      this.rebuildHighlight();
      // height is still 0 here, so both rectangles start flat; updateFrame resizes them to the
      // clip once items exist.
      this.topRect = new RectangleShape(0 - this.cellWidth / 2 - this.padding, 0 - this.padding, this.cellWidth + (this.padding << 1), this.height + (this.padding << 1));
      this.topFrame = new Sprite(new SpriteAnimation(this.topRect));
      this.topFrame.sortOrder = 0;
      this.addChild(this.topFrame);
      // Border and outline stay hidden until setBorderColors or setSelectionColors gives non-null
      // colours.
      this.topFrame.stopAnimation();
      this.bottomRect = new RectangleShape(0 - this.cellWidth / 2 - this.padding, 0 - this.padding, this.cellWidth + (this.padding << 1), this.height + (this.padding << 1));
      this.bottomRect.filled = false;
      this.bottomFrame = new Sprite(new SpriteAnimation(this.bottomRect));
      this.bottomFrame.sortOrder = 0;
      this.addChild(this.bottomFrame);
      this.bottomFrame.stopAnimation();
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public final void setPendingAction(int action) {
      this.pendingAction = action;
      this.navMode = 1;
   }

   /**
    * Places the menu just off one screen edge and starts a mover toward target: axes 0 and 2 move
    * vertically from the top or bottom edge, axes 1 and 3 horizontally from the left or right
    * edge.
    */
   public final void startScroll(int axis, int target) {
      this.scrollAxis = axis;
      this.dragOrigin = target;
      this.lowerGroup.stopAnimation();
      this.upperGroup.stopAnimation();
      int axisFlag = 0;
      int speed = 0;
      switch(this.scrollAxis) {
      case 0:
         this.alignTop(0);
         axisFlag = 16;
         speed = 4;
         this.startPosition = this.position[1];
         break;
      case 1:
         this.alignRight(0);
         axisFlag = 15;
         speed = 4;
         this.startPosition = this.position[0];
         break;
      case 2:
         this.alignTop(GameCanvas.height);
         axisFlag = 16;
         speed = -4;
         this.dragOrigin -= this.lowerRightArrow.getBottom() + this.itemSpacing;
         this.startPosition = this.position[1];
         break;
      case 3:
         this.alignLeft(GameCanvas.width);
         axisFlag = 15;
         speed = -4;
         this.startPosition = this.position[0];
      }

      // Matches the magnitude of speed so that onUpdate's ramp starts from the mover's real speed.
      this.scrollSpeed = 4;
      BounceMover mover = new BounceMover(this, axisFlag);
      mover.setProperty(10220222, 0);
      mover.setProperty(4, 9);
      mover.setProperty(3, speed);
      // A positive speed stops at the bound in property 0 and a negative one at property 1, the
      // same pairing canHandleKey uses when it snaps an item in mode 2.
      if(speed > 0) {
         mover.setProperty(0, this.dragOrigin);
      } else {
         mover.setProperty(1, this.dragOrigin);
      }

      this.setVerticalLink(mover);
      this.manager = this;
      // Mode 3 selects the slide-in branches of onUpdate and canHandleKey, and onEvent ignores
      // keys until finishSelection resets it.
      this.mode = 3;
   }

   // Stacks the items from the selected one downward; items past the list height wrap back to the top.
   private final void layoutItems(int top) {
      int index = this.selectedIndex;
      int y = top;

      Sprite item;
      for(int i = 0; i < this.itemCount; ++i) {
         item = (Sprite)this.items.elementAt(index);
         // When an item's bottom passes height, both it and the running y move up by height, so
         // the items after it continue from the top like a wheel.
         item.position[1] = y;
         if(item.getBottom() > this.height) {
            item.position[1] -= this.height;
            y -= this.height;
         }

         y += this.cellHeight + this.itemSpacing;
         ++index;
         if(index >= this.itemCount) {
            index = 0;
         }
      }

      // Icon sprites only copy their item's y; their x was fixed in addItem.
      for(int i = 0; i < this.itemCount; ++i) {
         Sprite source = (Sprite)this.items.elementAt(i);
         item = (Sprite)this.titleItems.elementAt(i);
         item.position[1] = source.position[1];
      }

   }

   public final void setLayoutFlags(int flags) {
      this.layoutFlags = flags;
   }

   public final void setItemAlign(int align) {
      this.itemAlign = align;
      this.rebuildHighlight();
   }

   public final void setLabelOffset(int offset) {
      this.labelOffset = offset;
      this.rebuildHighlight();
   }

   public final void setPadding(int padding) {
      this.padding = padding;
      this.rebuildHighlight();
   }

   public final void setItemSpacing(int spacing) {
      this.itemSpacing = spacing;
      this.rebuildHighlight();
   }

   public final void setBorderColors(int[] colors) {
      this.borderColors = colors;
      if(colors != null) {
         this.topRect.setColor(this.borderColors);
         this.topFrame.startAnimation();
      } else {
         this.topFrame.stopAnimation();
      }

   }

   public final void setSelectionColors(int[] colors) {
      this.selectionColors = colors;
      if(colors != null) {
         this.bottomRect.setColor(this.selectionColors);
         this.bottomFrame.startAnimation();
      } else {
         this.bottomFrame.stopAnimation();
      }

   }

   private final void rebuildHighlight() {
      this.highlight = new Alignment(this.itemWidth, 0, this.itemAlign | 4 | 32, this.cellWidth);
   }

   private final void updateFrame() {
      // The frame extends a quarter cell beyond the clip on each side; for example, with clip
      // (-40, 0, 80, 60) and cellSize 16 the filled rectangle is (-44, -4, 88, 68) and the outline
      // is one pixel narrower and shorter, 87 by 67.
      int margin = GameMenuScreen.cellSize / 4;
      if(this.topRect != null) {
         int[] clip;
         if((clip = this.rootGroup.getClipRect()) != null) {
            this.topRect.setRect(clip[0] - margin, clip[1] - margin, clip[2] + (margin << 1), clip[3] + (margin << 1));
            this.bottomRect.setRect(clip[0] - margin, clip[1] - margin, clip[2] + (margin << 1) - 1, clip[3] + (margin << 1) - 1);
         }

      }
   }

   /**
    * Upper arrows sit gapX to the left and right of the selected item at its y, and lower arrows
    * sit gapX above and below the visible clip; the clip must already be set, which addItem and
    * resizeForItems do before calling this.
    */
   private void updateArrows() {
      Sprite selected = (Sprite)this.items.elementAt(this.selectedIndex);
      this.upperLeftArrow.alignRight(selected.getBounds()[0] - this.gapX);
      this.upperRightArrow.alignLeft(selected.getRight() + this.gapX);
      this.upperGroup.position[1] = selected.position[1];
      this.lowerLeftArrow.alignBottom(this.rootGroup.getClipRect()[1] - this.gapX);
      this.lowerRightArrow.alignTop(this.rootGroup.getClipRect()[1] + this.rootGroup.getClipRect()[3] + this.gapX);
   }

   public final void addItem(String title, SpriteAnimation icon, int command) {
      this.addItem(title, icon, command, false, true);
   }

   /**
    * Flag 512 shows the side arrows when the item is selected, and flag 32768 makes onTimer treat
    * the choice as leaving the menu.
    */
   public final void addItem(String title, SpriteAnimation icon, int command, boolean showArrows, boolean exitsMenu) {
      if(icon == null) {
         icon = new SpriteAnimation();
      }

      icon.pause();
      // A new blank image is made only when this menu has more items than the cache holds.
      if(this.itemCount >= imageCache.size()) {
         imageCache.addElement(GameCanvas.createBlankImage(this.cellWidth, this.cellHeight, 0));
      }

      this.renderers.addElement(new TextLabel2(this.font, this.highlight, title, null));
      Sprite item = new Sprite(new SpriteAnimation((Image)imageCache.elementAt(this.itemCount)));
      item.setFlag(512, showArrows);
      item.setFlag(32768, exitsMenu);
      item.alignTop(this.itemCount * (this.cellHeight + this.itemSpacing));
      // Cast to short, so the command must fit in 16 bits to come back unchanged from
      // getSelectedCommand or onTimer.
      item.timers[TIMER_COUNTER] = (short)command;
      this.rootGroup.addChild(item);
      Sprite iconItem = new Sprite(icon);
      iconItem.alignLeft(item.getBounds()[0] + this.padding);
      iconItem.position[1] = item.getBounds()[3] / 2;
      iconItem.stopAnimation();
      this.rootGroup.addChild(iconItem);
      this.titles.addElement(title);
      this.titleItems.addElement(iconItem);
      this.items.addElement(item);
      // Drawn once before itemCount grows; the loop below redraws every item after the selection
      // reset.
      this.renderItem(this.itemCount);
      ++this.itemCount;
      this.height += this.cellHeight + this.itemSpacing;
      // Selection goes back to the first item.
      int selected = 0;
      if(0 >= this.itemCount) {
         selected = this.itemCount - 1;
      }

      this.selectedIndex = selected;

      for(int i = 0; i < this.itemCount; ++i) {
         this.renderItem(i);
      }

      // In the wrapping layout the selected item is placed half the list height down, then the
      // others follow it.
      if((this.layoutFlags & 1) > 0) {
         this.layoutItems(this.height / 2);
      }

      // The clip covers the whole list, centred on x 0; resizeForItems can later shrink it to
      // fewer rows.
      this.rootGroup.setClipRect(0 - this.cellWidth / 2, 0, this.cellWidth, this.height);
      this.updateArrows();
      this.updateFrame();
   }

   /**
    * Replaces the shared cache with count fresh blank images; System.gc runs between dropping the
    * old images and making new ones so their memory can be freed first.
    */
   public final void preallocateImages(int count) {
      if(imageCache != null) {
         imageCache.removeAllElements();
      } else {
         imageCache = new Vector();
      }

      System.gc();

      while(imageCache.size() < count) {
         imageCache.addElement(GameCanvas.createBlankImage(this.cellWidth, this.cellHeight, 0));
      }

   }

   public final void resizeForItems(int visibleCount) {
      // For example, 3 visible rows of 20 with spacing 4 give 3*20 + 2*4 = 68; with a full height
      // of 120 the clip top is 60 - 34 = 26, so the visible rows are centred.
      int visibleHeight = visibleCount * this.cellHeight + (visibleCount - 1) * this.itemSpacing;
      int top = this.height / 2 - visibleHeight / 2;
      this.rootGroup.setClipRect(0 - this.cellWidth / 2, top, this.cellWidth, visibleHeight);
      this.updateArrows();
      this.updateFrame();
   }

   // Redraws the cached image of one item: background frame, icon (when not animated live) and label.
   private void renderItem(int index) {
      Graphics g = ((Image)imageCache.elementAt(index)).getGraphics();
      TextLabel2 label = (TextLabel2)this.renderers.elementAt(index);
      Sprite iconItem = (Sprite)this.titleItems.elementAt(index);
      SpriteAnimation icon = iconItem.host;
      // Frame 1 of the viewport marks the selected item and frame 0 the rest.
      if(index == this.selectedIndex && this.viewport.getFrames().length > 0) {
         this.viewport.setFrame(1);
      } else {
         this.viewport.setFrame(0);
      }

      this.viewport.draw(g, this.cellWidth / 2, this.cellHeight / 2);
      // While idle, the selected icon plays live as its own sprite; every other icon is stopped at
      // frame 0 and baked into the item image.
      if(index == this.selectedIndex && this.mode == 0) {
         iconItem.startAnimation();
         icon.resume();
      } else {
         iconItem.stopAnimation();
         icon.pause();
         icon.setFrame(0);
         icon.draw(g, iconItem.position[0] + this.cellWidth / 2, this.viewport.getBaseBounds()[3] / 2);
      }

      int labelX = this.cellWidth / 2;
      switch(this.itemAlign) {
      case 0:
         labelX = this.padding;
         break;
      case 1:
         labelX = this.cellWidth - this.padding;
         break;
      case 2:
         labelX = this.cellWidth / 2;
      }

      label.draw(g, labelX, this.cellHeight - this.labelOffset);
   }

   public final void onEvent(int keyCode) {
      // Keys are ignored during FIRE handling, scrolling and slides, which all leave mode non-zero
      // until finishSelection.
      if(this.mode != 0) {
         return;
      }

      int direction = 0;
      switch(GameCanvas.instance.getGameAction(keyCode)) {
      case GameCanvas.UP:
         direction = -1;
         break;
      case GameCanvas.LEFT:
         return;
      case GameCanvas.RIGHT:
         return;
      case GameCanvas.DOWN:
         break;
      case GameCanvas.FIRE:
         {
            // Stops motion on the chosen item, gives it a timed interval with this menu as manager
            // and enters mode 1; the case then falls into default and returns, and onTimer handles
            // the item afterwards.
            int index = this.selectedIndex;
            this.setItemsOwner(false);
            this.lowerGroup.stopAnimation();
            this.upperGroup.stopAnimation();
            ((Sprite)this.titleItems.elementAt(index)).stopAnimation();
            ((Sprite)this.items.elementAt(index)).setAnimationPeriod(1);
            ((Sprite)this.items.elementAt(index)).setInterval(24, (byte)0);
            ((Sprite)this.items.elementAt(index)).manager = this;
            this.mode = 1;
            this.renderItem(index);
         }
      default:
         return;
      }

      // DOWN leaves direction at 0, which becomes 1 here; UP keeps -1.
      if(direction == 0) {
         direction = 1;
      }

      // Without the wrap bit the index wraps at either end, the old item is redrawn unselected and
      // finishSelection draws the new one.
      if((this.layoutFlags & 1) == 0) {
         this.upperGroup.stopAnimation();
         int previous = this.selectedIndex;
         this.selectedIndex += direction;
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.titles.size() - 1;
         } else if(this.selectedIndex >= this.titles.size()) {
            this.selectedIndex = 0;
         }

         this.renderItem(previous);
         this.finishSelection();
      } else {
         this.upperGroup.stopAnimation();
         this.lowerGroup.stopAnimation();
         canvas.requestRepaint();
         int previous = this.selectedIndex;
         // Setting -1 for a moment makes renderItem draw the previous item as unselected.
         this.selectedIndex = -1;
         this.renderItem(previous);
         this.selectedIndex = previous + direction;
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.titles.size() - 1;
         } else if(this.selectedIndex >= this.titles.size()) {
            this.selectedIndex = 0;
         }

         this.setItemsOwner(false);
         Sprite item = (Sprite)this.items.elementAt(this.selectedIndex);
         // The newly selected item is moved by one row toward where the old one was; for example,
         // with rows of 24 and the new item at 36, UP gives snapTarget 60 with speed +1 and DOWN
         // gives 12 with speed -1.
         BounceMover mover = new BounceMover(item, 16);
         this.stepSize = 1;
         mover.setProperty(3, (0 - direction) * this.stepSize);
         mover.setProperty(10220222, 0);
         mover.setProperty(4, 9);
         if(direction < 0) {
            this.snapTarget = item.position[1] + this.itemSpacing + this.cellHeight;
            mover.setProperty(0, this.snapTarget);
         } else {
            this.snapTarget = item.position[1] - this.itemSpacing - this.cellHeight;
            mover.setProperty(1, this.snapTarget);
         }

         item.setVerticalLink(mover);
         item.manager = this;
         this.mode = 2;
      }
   }

   /**
    * Only the first item whose stored command matches is changed; a null icon keeps the current
    * one, and an unknown command changes nothing.
    */
   public final void setItemText(int command, Drawable icon, String text) {
      Enumeration elements = this.items.elements();

      for(int index = 0; elements.hasMoreElements(); ++index) {
         Sprite item = (Sprite)elements.nextElement();
         if(item.timers[TIMER_COUNTER] == command) {
            SpriteAnimation newIcon = icon == null ? null : new SpriteAnimation(icon);
            ((TextLabel2)this.renderers.elementAt(index)).setText(text);
            if(newIcon != null) {
               ((Sprite)this.titleItems.elementAt(index)).setHost(newIcon);
            }

            this.renderItem(index);
            return;
         }
      }

   }

   /**
    * Resets counts and height while leaving the shared image cache in place for the next items.
    */
   private void clearItems() {
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         ((Sprite)elements.nextElement()).deactivate();
      }

      this.titles.removeAllElements();
      this.titleItems.removeAllElements();
      this.renderers.removeAllElements();
      this.items.removeAllElements();
      this.upperGroup.stopAnimation();
      this.lowerGroup.stopAnimation();
      this.itemCount = 0;
      this.height = 0;
   }

   public final void deactivate() {
      this.clearItems();
      super.deactivate();
   }

   /**
    * Drops the shared cache for every instance; the next constructor or preallocateImages creates
    * a new one.
    */
   public final void clear() {
      this.clearItems();
      imageCache = null;
   }

   public final boolean paintSelf(int x, int y, Graphics g) {
      boolean painted = super.paintSelf(x, y, g);
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         Sprite item = (Sprite)elements.nextElement();
         // An item scrolled above the top is drawn once more below the list.
         if(item.getBounds()[1] < 0) {
            System.arraycopy(GameCanvas.clipRect, 0, this.savedClip, 0, 4);
            int[] clip = this.rootGroup.getClipRect();
            g.setClip(clip[0] + x + this.rootGroup.position[0], clip[1] + y + this.rootGroup.position[1], clip[2], clip[3]);
            item.paint(x, y + this.height, g);
            g.setClip(this.savedClip[0], this.savedClip[1], this.savedClip[2], this.savedClip[3]);
            break;
         }
      }

      return painted;
   }

   public final int getSelectedCommand() {
      // Returns the command stored for the item in addItem; the list must not be empty.
      return ((Sprite)this.items.elementAt(this.selectedIndex)).timers[TIMER_COUNTER];
   }

   private final void notifyListener(int command) {
      this.listener.onTimer(this, command);
   }

   /**
    * Stops each item's animation, restarts the lower arrows and, only for an item flagged 512,
    * moves and restarts the side arrows; it then returns to mode 0 and gives the items back to
    * this menu.
    */
   private void finishSelection() {
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         ((Sprite)elements.nextElement()).setAnimationPeriod(0);
      }

      Sprite selected = (Sprite)this.items.elementAt(this.selectedIndex);
      this.lowerGroup.startAnimation();
      this.lowerGroup.setAnimationPeriod(Board.frameDelay);
      if(selected.hasFlag(512)) {
         this.updateArrows();
         this.upperGroup.startAnimation();
         this.upperGroup.setAnimationPeriod(Board.frameDelay);
      }

      this.mode = 0;
      this.renderItem(this.selectedIndex);
      this.setItemsOwner(true);
   }

   /**
    * Managers are cleared first, so with false no item keeps reporting to this menu while another
    * motion runs.
    */
   private final void setItemsOwner(boolean owned) {
      Enumeration elements = this.items.elements();

      while(elements.hasMoreElements()) {
         Sprite item = (Sprite)elements.nextElement();
         item.manager = null;
         if(owned) {
            item.manager = this;
         }
      }

   }

   private final void increaseSpeed() {
      ++this.scrollSpeed;
      if(this.scrollSpeed > maxSpeed) {
         this.scrollSpeed = maxSpeed;
      }

      this.applySpeed();
   }

   /**
    * Keeps the sign of the mover's current speed and only changes its size.
    */
   private final void applySpeed() {
      if(this.verticalLink.getProperty(3) > 0) {
         this.verticalLink.setProperty(3, this.scrollSpeed);
      } else {
         this.verticalLink.setProperty(3, 0 - this.scrollSpeed);
      }

   }

   /**
    * The sign always points toward snapTarget, so after an overshoot the item turns back.
    */
   private final void adjustStep(Sprite item) {
      if(item.position[1] < this.snapTarget) {
         item.verticalLink.setProperty(3, this.stepSize);
      } else {
         item.verticalLink.setProperty(3, 0 - this.stepSize);
      }

   }

   public final void onRelease(Sprite item) {
   }

   public final boolean onUpdate(Sprite item) {
      // Items with these four commands are never sped up or slowed down here.
      switch(item.timers[TIMER_COUNTER]) {
      case 12032:
      case 12033:
      case 12034:
      case 12035:
         break;
      default:
         switch(this.mode) {
         case 2:
            this.layoutItems(item.position[1]);
            // For example, with a row of 24 the limit is 12: at distance 20 the step grows, and at
            // distance 8 it shrinks.
            if(Math.abs(item.position[1] - this.snapTarget) > (this.cellHeight + this.itemSpacing) / 2) {
               ++this.stepSize;
            } else {
               --this.stepSize;
               if(this.stepSize < 1) {
                  this.stepSize = 1;
               }
            }

            this.adjustStep(item);
            break;
         case 3:
            int current;
            switch(this.scrollAxis) {
            case 1:
            case 3:
               current = this.position[0];
               break;
            default:
               current = this.position[1];
            }

            // The slide-in speeds up over the first half of its distance and slows toward 4 over
            // the second half.
            if(Math.abs(current - this.dragOrigin) > Math.abs(this.startPosition - this.dragOrigin) / 2) {
               this.increaseSpeed();
            } else {
               --this.scrollSpeed;
               if(this.scrollSpeed < 4) {
                  this.scrollSpeed = 4;
               }

               this.applySpeed();
            }
            break;
         // The slide-out only speeds up, until it reaches maxSpeed.
         case 4:
            this.increaseSpeed();
         }
      }

      return true;
   }

   public final boolean canHandleKey(Sprite item, int code, int value) {
      switch(this.mode) {
      case 2:
         // Mode 2 ends by putting the item exactly on the bound it was heading for and laying out
         // the others from it.
         ControlBinding distance = item.verticalLink;
         if(distance.getProperty(3) > 0) {
            item.position[1] = distance.getProperty(0);
         } else {
            item.position[1] = distance.getProperty(1);
         }

         this.layoutItems(item.position[1]);
         item.manager = null;
         this.finishSelection();
         break;
      case 3:
         this.finishSelection();
         this.manager = null;
         break;
      case 4:
         // Mode 4 puts the menu exactly on its end bound before telling the listener; unlike the
         // other modes, this branch returns false.
         BounceMover mover = (BounceMover)item.verticalLink;
         if(mover.velocity > 0) {
            mover.position = mover.maxBound;
            mover.writeBack();
         } else {
            mover.position = mover.minBound;
            mover.writeBack();
         }

         canvas.requestRepaint();
         this.notifyListener(this.savedCommand);
         this.manager = null;
         return false;
      }

      return true;
   }

   public final void onTimer(Sprite item, int event) {
      switch(event) {
      case 0:
         // An item without flag 32768 is reported and the menu goes straight back to idle.
         if(!item.hasFlag(32768)) {
            item.manager = null;
            this.notifyListener(item.timers[TIMER_COUNTER]);
            this.finishSelection();
            break;
         }

         switch(this.navMode) {
         case 0:
            this.notifyListener(item.timers[TIMER_COUNTER]);
            break;
         case 1:
            // Slides the whole menu off screen; the listener is notified once it has left.
            item.setAnimationPeriod(0);
            this.savedCommand = item.timers[TIMER_COUNTER];
            this.lowerGroup.stopAnimation();
            this.upperGroup.stopAnimation();
            int axisFlag = 0;
            int speed = 0;
            switch(this.pendingAction) {
            case 0:
               // Each target lies past the screen edge: up by the list height plus a cell, left by
               // half the width plus a cell, down at the screen height, right past the width by
               // half the width plus a cell.
               this.commandTarget = 0 - this.height - GameMenuScreen.cellSize;
               axisFlag = 16;
               speed = -4;
               break;
            case 1:
               this.commandTarget = 0 - this.cellWidth / 2 - GameMenuScreen.cellSize;
               axisFlag = 15;
               speed = -4;
               break;
            case 2:
               this.commandTarget = GameCanvas.height;
               axisFlag = 16;
               speed = 4;
               break;
            case 3:
               this.commandTarget = GameCanvas.width + this.cellWidth / 2 + GameMenuScreen.cellSize;
               axisFlag = 15;
               speed = 4;
            }

            this.scrollSpeed = 4;
            BounceMover mover = new BounceMover(this, axisFlag);
            mover.setProperty(10220222, 0);
            mover.setProperty(4, 9);
            mover.setProperty(3, speed);
            if(speed > 0) {
               mover.setProperty(0, this.commandTarget);
            } else {
               mover.setProperty(1, this.commandTarget);
            }

            this.setVerticalLink(mover);
            this.manager = this;
            // The listener is told in canHandleKey once the mover ends, using savedCommand.
            this.mode = 4;
         }

         // The item stops reporting to this menu whichever path ran above.
         item.manager = null;
         break;
      case 12051:
         this.finishSelection();
      }

   }

   static {
      // Computed once GameMenuScreen.cellSize is available at class initialization.
      maxSpeed = GameMenuScreen.cellSize << 1;
   }
}
