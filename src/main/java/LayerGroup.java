/*
 * Groups child sprites into one sprite, kept in a doubly linked list ordered by ascending
 * sortOrder; addChild and sortChildren keep that order and paintSelf draws children in it.
 * Painting can clip to the group's own rectangle intersected with the current GameCanvas.clipRect
 * and fill the background, then paints each child and removes any child whose paint returns false.
 * Bounds come from the rectangle given to the constructor or, when none was given, from the union
 * of the children's bounds, recomputed on each addChild. update and canUpdate pass ticks to the
 * children whose flags allow it before updating the group itself.
 */
import javax.microedition.lcdui.Graphics;

public class LayerGroup extends Sprite 
implements Drawable
{
    private boolean visible;
    private boolean initialized = false;
    
    // data
    public static int idCounter = 1;
    /**
     * Head of the child list; children are linked to their neighbours through nextSibling and
     * previousSibling.
     */
    private Sprite firstChild;

    // 804001 means the group never counts down
    public int timeout = 804001;
    
    // geometry
    private int[] fillColor = null;
    /**
     * baseBounds is the fixed rectangle from the constructor; contentBounds is the union of the
     * children's bounds, used when there is no fixed rectangle.
     */
    private int[] baseBounds;
    private int[] contentBounds;
    /**
     * Relative to the paint origin passed to paintSelf, not to the screen; null means no clipping
     * and no fill of a clip area.
     */
    private int[] clipRect = null;
    private int[] savedClip;
    /**
     * Reused on every paint for the translated clip, so painting creates no new array.
     */
    private int[] scratchRect = new int[4];

    /**
     * The current rectangle shifted by the group's position; getBounds returns this array itself,
     * so a caller that keeps it sees later updates.
     */
    private int[] absoluteBounds = null;
    static final int[] EMPTY_RECT = {0, 0, 0, 0};
    
    /**
     * Paint origin minus the group's position, used to move absoluteBounds when filling without a
     * clip.
     */
    private int offsetX;
    private int offsetY;
    
    private byte frameCount;

    public LayerGroup() {
    }

    public LayerGroup (int x, int y, int width, int height) {
        super(new SpriteAnimation());

        // A group built with a rectangle also clips to it, since clipRect gets the same values.
        baseBounds = new int[] {x, y, width, height};
        absoluteBounds = new int[] {x, y, width, height};
        clipRect = new int[] {x, y, width, height};
        applyBounds(new int[] {x, y, width, height});
    }

    private void applyBounds(int[] bounds) { 
        // The shared empty animation is replaced by a private one before bounds are written to it;
        // the manager is cleared around setHost and restored afterwards, so setHost runs with no
        // manager attached.
        if (host == SpriteAnimation.empty) {
            Listener2 manager = super.manager;
            super.manager = null;
            setHost(new SpriteAnimation());
            super.manager = manager;
        }
        host.setBounds(bounds);
        host.setBaseBounds(bounds);
    }
    
    public final int[] getBounds() {
        // Only x and y are refreshed from the current position; width and height stay as last set.
        updateAbsolutePosition(position[0], position[1]);

        if (absoluteBounds != null) return absoluteBounds;
        return EMPTY_RECT;
    }

    public final void addChild(Sprite sprite) {
        // The new child goes before the first child with a strictly greater sortOrder, or at the
        // end, so children with equal order stay in the order they were added. Example: orders 1,
        // 3, 3, 5 plus a new 3 give 1, 3, 3, 3(new), 5.
        int sortOrder = sprite.sortOrder;  

        if (firstChild != null) {
            for (Sprite child = firstChild;
                 child != null;
                 child = child.nextSibling)
            {
                if (child.sortOrder > sortOrder) {
                    sprite.nextSibling = child;
                    sprite.previousSibling = child.previousSibling;
                    if (sprite.previousSibling != null) { 
                        sprite.previousSibling.nextSibling = sprite;
                    }
                    child.previousSibling = sprite;
                    if (firstChild == child) {
                        firstChild = sprite;
                    }
                    break;
                }

                if (child.nextSibling == null) {
                    child.nextSibling = sprite;
                    sprite.previousSibling = child;
                    sprite.nextSibling = null;
                    break;
                }
            }
        } 
        else { 
            firstChild = sprite;
            sprite.nextSibling = null; 
            sprite.previousSibling = null;
        }

        // Only groups without a fixed rectangle grow to cover their children.
        if (baseBounds == null) updateBounds();
        // Flag 0x800 stays set while the sprite is linked into a group; removeChild clears it.
        sprite.flags |= 0x800;
    }

    final void release(Listener2 manager) {
        super.release(manager);

        Sprite next;
        // The next child is read before removeChild clears the links the loop would otherwise
        // follow.
        for (Sprite s = firstChild; s != null; s = next) {
            next = s.nextSibling;
            s.release(s.manager);
            removeChild(s);
        }
    }

    public final void removeChild(Sprite sprite) {
        // Unlinks through the sprite's own links, so the sprite is expected to be a child of this
        // group.
        if (sprite.previousSibling != null) sprite.previousSibling.nextSibling = sprite.nextSibling;
        if (sprite.nextSibling != null) sprite.nextSibling.previousSibling = sprite.previousSibling;
        if (firstChild == sprite) firstChild = sprite.nextSibling;
        sprite.nextSibling = null;
        sprite.previousSibling = null;
        sprite.flags &= ~(0x800);
    }

    public void setFillColor(int[] color) {
        fillColor = color;
    }

    public final int[] getFillColor() {
        return fillColor;
    }

    public final boolean canUpdate(byte deltaTicks) {
        // A child is asked only when both 0x100 and 0x400 are set; the children's results are
        // ignored and only the group's own result is returned.
        for (Sprite child = firstChild; child != null; child = child.nextSibling) {
            if ((child.flags & 0x100) > 0 &&
                (child.flags & 0x400) > 0)
            {
                child.canUpdate(deltaTicks);
            }
        }
        return super.canUpdate(deltaTicks);
    }

    public final boolean update(byte deltaTicks) {
        // update children
        for (Sprite child = firstChild; child != null; child = child.nextSibling) {
            // Only children with flag 0x400 are updated, and their return values are ignored.
            if ((child.flags & 0x400) > 0) child.update(deltaTicks);
        }
        // update self
        return super.update(deltaTicks);
    }

    public void clear() {
        Sprite s;
        Sprite child = firstChild;
        // Only the links are dropped; unlike removeChild, the children are not released and keep
        // flag 0x800.
        while (child != null) {
            s = child;
            child = s.nextSibling;

            s.previousSibling = null;
            s.nextSibling = null;
        }
        firstChild = null;
    }

    public boolean paintSelf(int x, int y, Graphics graphics) { 
        // While the canvas is not stopped, a timeout of 0 skips painting (unless visible is set
        // and the canvas is hidden) but still returns true, so the parent keeps the group. Any
        // other value except 804001 counts down once per paint: a timeout of 2 paints twice more
        // and then stops.
        if (!GameCanvas.stopped) {
            if (timeout == 0 && !(visible && GameCanvas.hidden)) return true;
            if (timeout != 804001) {
                if (timeout > 0) timeout--;
            }
        }

        offsetX = x - position[0]; 
        offsetY = y - position[1];
        
        int[] oldClip = GameCanvas.clipRect;
        if (clipRect != null) {
            // own clip rectangle moved to the paint origin
            scratchRect[0] = clipRect[0] + x;
            scratchRect[1] = clipRect[1] + y;
            scratchRect[2] = clipRect[2];
            scratchRect[3] = clipRect[3];
            int[] clip = scratchRect;
            // GameCanvas.clipRect points at this group's clip while the children paint, so nested
            // groups intersect with it; the old value is put back at the end.
            GameCanvas.clipRect = clip;
            
            // Intersects the translated clip with the clip already in force, then clamps negative
            // values to 0. Example: a clip of 10, 10, 100, 50 inside 0, 0, 128, 160 stays 10, 10,
            // 100, 50, and a clip at x = -20 with width 50 becomes x 0, width 30.
            int left = (clip[0] > oldClip[0]) ?
                clip[0] : oldClip[0];
            int top = (clip[1] > oldClip[1]) ?
                clip[1] : oldClip[1];
                
            int width = ((clip[0] + clip[2]) < (oldClip[0] + oldClip[2])) ?
                ((clip[0] + clip[2]) - left) :
                ((oldClip[0] + oldClip[2]) - left);
                
            int height = 
                ((clip[1] + clip[3]) < (oldClip[1] + oldClip[3])) ?
                ((clip[1] + clip[3]) - top) :
                ((oldClip[1] + oldClip[3]) - top);
                
            if (left <= 0) clip[0] = 0;
            else clip[0] = left;
            
            if (top <= 0) clip[1] = 0;
            else clip[1] = top;
            
            if (width <= 0) clip[2] = 0;
            else clip[2] = width;
            
            if (height <= 0) clip[3] = 0;
            else clip[3] = height;
            
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            savedClip = null;

            // With a clip, the fill covers exactly the clipped area.
            if (fillColor != null) {
                graphics.setColor(fillColor[0], fillColor[1], fillColor[2]);
                graphics.fillRect(clip[0], clip[1], clip[2], clip[3]);
            }
        }

        // Without a clip, the fill covers the group's bounds moved by the paint offset.
        if (fillColor != null && 
            absoluteBounds != null &&
            clipRect == null)
        {
            int[] rect = getBounds();        
            graphics.setColor(fillColor[0], fillColor[1], fillColor[2]);
            graphics.fillRect(rect[0] + offsetX, rect[1] + offsetY,
                              rect[2], rect[3]);
        }

        // The host animation is drawn only when it is not the shared empty one.
        if (host != SpriteAnimation.empty) super.paintSelf(x, y, graphics);

        // paint children
        Sprite next;
        for (Sprite child = firstChild; child != null; child = next) {
            // next is saved first because a child whose paint returns false is deactivated and
            // unlinked during the loop.
            next = child.nextSibling;
            if (!child.paint(x, y, graphics)) {
                child.deactivate();
                removeChild(child);
            }
        }
        
        if (clipRect != null) {
            GameCanvas.clipRect = oldClip;
            graphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]); 
        }
        return true;
    }

    public final void updateBounds() {
        // Both arrays are created on first use; with no children they keep their previous values.
        if (contentBounds == null) {
            contentBounds = new int[4];
            absoluteBounds = new int[4];
        } 
        
        Sprite first = firstChild;
        if (first == null) return;
            
        // Starts from the first child's bounds and adds in each further child's bounds.
        System.arraycopy(first.getBounds(), 0, contentBounds, 0, 4);

        for (Sprite child = first.nextSibling; child != null; child = child.nextSibling) {
            contentBounds = GameCanvas.unionRect(contentBounds, child.getBounds());
        }

        System.arraycopy(contentBounds, 0, absoluteBounds, 0, 4);
        // The group's host and absoluteBounds are then resized to that union.
        applyBounds(GameCanvas.makeRect(contentBounds[0], contentBounds[1], 
                                        contentBounds[2], contentBounds[3]));
        updateAbsolutePosition(position[0], position[1]);
    }

    public final void setClipRect(int x, int y, int width, int height) {
        // A new array on each call, so an array obtained earlier from getClipRect keeps the old
        // values.
        clipRect = new int[4];
        clipRect[0] = x;
        clipRect[1] = y;
        clipRect[2] = width;
        clipRect[3] = height;
    }

    public final int[] getClipRect() {
        return clipRect;
    }

    private void updateAbsolutePosition(int x, int y) {
        // The fixed rectangle wins over the children's union; only x and y move.
        if (baseBounds != null) {
            absoluteBounds[0] = baseBounds[0] + x;
            absoluteBounds[1] = baseBounds[1] + y;
        }
        else if (contentBounds != null) {
            absoluteBounds[0] = contentBounds[0] + x;
            absoluteBounds[1] = contentBounds[1] + y;
        }
    }

    public final void sortChildren() {
        Sprite sprite;

        // Stable insertion sort: a sprite that is out of order moves back to just after the
        // nearest earlier sprite whose sortOrder is not greater than its own, so equal orders keep
        // their relative order. Example: orders 2, 5, 3 become 2, 3, 5.
        if (firstChild == null) return;
        sprite = firstChild.nextSibling;
        
        while (sprite != null) {
            if (sprite.previousSibling.sortOrder > sprite.sortOrder) {
                Sprite anchor = null;
                Sprite nextSprite = sprite.nextSibling;
                
                /**
                 * find the nearest preceding sprite whose sort order is not
                 * greater than the current sprite's; null means the sprite
                 * becomes the first child.
                 */

                for (anchor = sprite.previousSibling; anchor != null; 
                     anchor = anchor.previousSibling)
                {
                    if (anchor.sortOrder <= sprite.sortOrder) {
                        break;
                    }
                }

                sprite.previousSibling.nextSibling = sprite.nextSibling;
                if (sprite.nextSibling != null) {
                    sprite.nextSibling.previousSibling = sprite.previousSibling;
                }
                
                if (anchor == null) {
                    sprite.previousSibling = null;
                    sprite.nextSibling = firstChild;
                    firstChild.previousSibling = sprite;
                    firstChild = sprite;
                } else {
                    sprite.nextSibling = anchor.nextSibling;
                    sprite.previousSibling = anchor;
                    anchor.nextSibling = sprite;
                    sprite.nextSibling.previousSibling = sprite;
                }                
                // The walk goes on from the sprite that followed the moved one, since the moved
                // sprite's links now point elsewhere.
                sprite = nextSprite;
            }
            else {
                sprite = sprite.nextSibling;
            }
        }
    }


    /**
     * Recursively clears the host animation of every child, descending into
     * nested groups.
     */

    public final void flush() {
        // Depth first: a nested group flushes its own children before its host is cleared.
        for (Sprite group = firstChild; group != null; group = group.nextSibling) {
            if (group instanceof LayerGroup) {
                ((LayerGroup)group).flush();
            }

            group.host.clear();
        }
    }

    public final boolean draw(Graphics graphics, int x, int y) {
        // frameCount is a byte and wraps around after 127.
        frameCount++;
        // Each draw advances the group by the canvas tick, then paints it offset by its own
        // position.
        update(GameCanvas.instance.tick);
        return paintSelf(x + position[0], y + position[1], graphics);
    }

    public final int[] getCoords() {
        return getBounds();
    }

}
