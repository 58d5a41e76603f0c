/**
 * Holds one binding between a control and a target Sprite as five integer properties, read and
 * written by numeric id through setProperty and getProperty. Changing id 0 or 1 asks the target to
 * recompute its layout. The constructor seeds ids 1 and 0 from the target's x position for kind
 * 15, from its y position for kind 16, and from fixed wide limits otherwise, so the target must be
 * non-null then. Subclasses implement apply. fireEvent routes an event through the target's
 * manager, and isValid reports whether invalidate has dropped the target.
 */
public abstract class ControlBinding {
    protected Sprite target;
    protected int minValue;
    protected int maxValue;
    protected int stepValue;
    private int state = 18;
    protected int mode;
    protected int kind = 17;

    public ControlBinding(Sprite target, int type) {
        this.target = target;
        this.kind = type;
        switch (type) {
            case 15: {
                this.setProperty(1, this.target.position[0]);
                this.setProperty(0, this.target.position[0]);
                break;
            }
            case 16: {
                this.setProperty(1, this.target.position[1]);
                this.setProperty(0, this.target.position[1]);
                break;
            }
            default: {
                this.setProperty(1, -1073741824);
                this.setProperty(0, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * An unknown id returns false and changes no field; id 5 (kind) can be read but not written
     * here.
     */
    public boolean setProperty(int id, int value) {
        switch (id) {
            case 2: {
                this.state = value;
                return true;
            }
            case 4: {
                this.mode = value;
                return true;
            }
            case 3: {
                this.minValue = value;
                return true;
            }
            case 1: {
                this.maxValue = value;
                if (this.target != null) {
                    this.target.computeLayout();
                }
                return true;
            }
            case 0: {
                this.stepValue = value;
                if (this.target != null) {
                    this.target.computeLayout();
                }
                return true;
            }
        }
        return false;
    }

    public int getProperty(int id) {
        switch (id) {
            case 2: {
                return this.state;
            }
            case 4: {
                return this.mode;
            }
            case 3: {
                return this.minValue;
            }
            case 1: {
                return this.maxValue;
            }
            case 0: {
                return this.stepValue;
            }
            case 5: {
                return this.kind;
            }
        }
        return -1;
    }

    public abstract void apply();

    /**
     * With no manager the event is allowed, but the target itself is dereferenced, so check
     * isValid after invalidate.
     */
    protected final boolean fireEvent(int event) {
        if (this.target.manager != null) {
            return this.target.manager.canHandleKey(this.target, this.kind, event);
        }
        return true;
    }

    public final void invalidate() {
        this.target = null;
    }

    public final boolean isValid() {
        if (this.target != null) {
            return true;
        }
        return false;
    }

    public void bind(Sprite target, int id) {
        this.target = target;
        this.kind = id;
        // Puts state back to 18, the value the field starts with, so a rebound control starts
        // fresh.
        this.state = 18;
    }
}
