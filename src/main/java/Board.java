/**
 * Runs a cycling menu selector: a host-built cursor for the current column and row sits in a root
 * layer group between arrow sprites, and two BounceMover objects linked to the root act on it. In
 * mode 2 a direction key pushes a mover's property 10220220 and switches to mode 1, and onUpdate
 * adjusts that value afterwards. Mover event 7 in canHandleKey steps the column or row with
 * wraparound and rebuilds the cursor. Event 9 restores mode 2 and notifies the host, while fire
 * enters mode 3 until resetMode or timer command 1.
 */
public final class Board extends LayerGroup implements Listener2 {
	private int columns, rows, arrowGapX, arrowGapY;
	private int width, height, column, row, baseX, baseY;
	/**
	 * Mode 2 accepts direction and fire keys. Mode 1 ignores keys until canHandleKey receives
	 * event 9. Mode 3 follows a fire press until resetMode or onTimer sets 2 again.
	 */
	private int mode;
	private LayerGroup root, arrowLayer;
	private Sprite cursor, leftArrow, rightArrow, upArrow, downArrow;
	private ControlBinding selector, selectorBar;
	private Listener host;
	private int layoutId, moveDelta;
	public static byte frameDelay = 6;
	/**
	 * These are static, so each Board constructed rewrites them from the current
	 * GameMenuScreen.cellSize.
	 */
	private static int cellSizeFixed, moveStep, moveStepSlow;
	
	public Board(int unused1, Listener host, int columns, int unused3, int unused4, int unused5, int unused6, int unused7) {	
		arrowGapX = GameMenuScreen.cellSize;
		arrowGapY = GameMenuScreen.cellSize;
		cellSizeFixed = GameCanvas.toFixed(GameMenuScreen.cellSize);	
		// Worked: the fixed-point cell size divided by one and a half here, and by four below; a
		// cell of 24 gives 16 and 6 in fixed-point units.
		moveStep = GameCanvas.fixedDivide(cellSizeFixed, GameCanvas.FIXED_ONE + GameCanvas.FIXED_HALF);
		moveStepSlow = GameCanvas.fixedDivide(cellSizeFixed, GameCanvas.toFixed(4));

		this.columns = columns;
		// rows is never changed from 1, so the vertical arrows and vertical key branches never
		// take effect.
		rows = 1;
		layoutId = 12048;
		column = 0;
		row = 0;
		this.host = host;
		width = host.getScreenBounds()[2];
		height = host.getScreenBounds()[3];
		cursor = host.buildMenuItem(layoutId, column, row);
		baseX = 0;
		baseY = 0;

		mode = 2;
		
		root = new LayerGroup();
		root.position[0] = 0;
		root.position[1] = 0;
		root.manager = this;
		root.addChild(cursor);
		root.updateBounds();
		host.addLayer(root);
		
		// Both movers start with property 4 at 7 and zero for properties 3 and 10220222, the same
		// values the event 9 handler restores.
		selector = new BounceMover(root, 15);
		selector.setProperty(4, 7);
		selector.setProperty(10220222, 0);
		selector.setProperty(3, 0);
		root.setHorizontalLink(selector);
		selectorBar = new BounceMover(root, 16);
		selectorBar.setProperty(4, 7);
		selectorBar.setProperty(10220222, 0);
		selectorBar.setProperty(3, 0);
		root.setVerticalLink(selectorBar);
		
		// The bar ranges are taken from the cursor's bounds, so they are placed only after the
		// cursor is added to root.
		placeCursorBar(true);
		placeSelectorBar(true);
		
		arrowLayer = new LayerGroup();
		
		if(this.columns > 1) {		
			leftArrow = new Sprite(((GameMenuScreen)GameCanvas.instance).arrowSprites[1]);
			leftArrow.position[1] = 0;
			arrowLayer.addChild(leftArrow);
			rightArrow = new Sprite(((GameMenuScreen)GameCanvas.instance).arrowSprites[3]);
			rightArrow.position[1] = 0;
			arrowLayer.addChild(rightArrow);
		}
		
		if(rows > 1) {
			upArrow = new Sprite(((GameMenuScreen)GameCanvas.instance).arrowSprites[0]);
			upArrow.position[0] = 0;
			arrowLayer.addChild(upArrow);
			downArrow = new Sprite(((GameMenuScreen)GameCanvas.instance).arrowSprites[2]);
			downArrow.position[0] = 0;
			arrowLayer.addChild(downArrow);
		}
		
		// Arrows are positioned from root's bounds, which updateBounds has already computed.
		updateArrows();
		
		host.addLayer(arrowLayer);
		arrowLayer.setAnimationPeriod(frameDelay);
	}
	
	public final LayerGroup getRoot() {
		return root;
	}
	
	public final Sprite getCursor() {
		return cursor;
	}
	
	public final void onPress(int unused) {
		root.sortOrder = 10;
		host.refreshView();
	}	
	
	/**
	 * With no horizontal gap the arrows sit flush against root's left and right edges.
	 */
	public final void resetOffset(int unused) {
		arrowGapX = 0;
		updateArrows();
	}
	
	/**
	 * Only the horizontal arrows follow the vertical position; with a single column there are no
	 * arrows to move.
	 */
	public final void setVerticalPosition(int position) {
		if(columns > 1) {
			leftArrow.position[1] = position;
			rightArrow.position[1] = position;
		}
	}
	
	/**
	 * The left arrow's right edge goes arrowGapX left of root's left edge, and the right arrow's
	 * left edge goes the same gap past root's right edge; root spanning 40 to 80 with a gap of 24
	 * puts them at 16 and 104.
	 */
	private void updateArrows() {
		if(columns > 1) {
			leftArrow.alignRight(root.getBounds()[0] - arrowGapX);
			rightArrow.alignLeft(root.getRight() + arrowGapX);
		}
		
		if(rows > 1) {
			upArrow.alignBottom(root.getBounds()[1] - arrowGapY);
			downArrow.alignTop(root.getBottom() + arrowGapY);
		}
	}
	
	public final void onEvent(int keyCode) {
		int action = GameCanvas.instance.getGameAction(keyCode);
		switch(mode) {
			case 1:
				break;
			case 2:
				// The defaults are the positive push. UP and LEFT negate both values and fall
				// through into DOWN and RIGHT, so one branch applies the push in either direction.
				int bounceForce = moveStep;
				moveDelta = moveStepSlow;
				switch(action) {
					case GameCanvas.UP:
					case GameCanvas.KEY_NUM2:
						if(rows > 1) {
							bounceForce = 0 - moveStep;
							moveDelta = 0 - moveStepSlow;
						}
					case GameCanvas.DOWN:
					case GameCanvas.KEY_NUM8:
						if(rows > 1) {
							placeSelectorBar(true);
							selectorBar.setProperty(10220220, bounceForce);
							mode = 1;
						}
						break;
					case GameCanvas.LEFT:
					case GameCanvas.KEY_NUM4:
						if(columns > 1) {
							bounceForce = 0 - moveStep;
							moveDelta = 0 - moveStepSlow;
						}
					case GameCanvas.RIGHT:
					case GameCanvas.KEY_NUM6:
						if(columns > 1) {
							placeCursorBar(true);
							selector.setProperty(10220220, bounceForce);
							mode = 1;
						}
						break;
					// When configureItem returns false, the selector gets property 3 of a third of
					// a cell and bounds a sixth of a cell either side of root's x; a cell of 24
					// gives 8 and bounds x-4 and x+4. Root then schedules command 1, which onTimer
					// undoes. Either way mode 3 blocks further keys.
					case GameCanvas.FIRE:
					case GameCanvas.KEY_NUM5:
						if(!host.configureItem(layoutId, root)) {
							selector.setProperty(3, GameMenuScreen.cellSize / 3);
							selector.setProperty(1, root.position[0] - (GameMenuScreen.cellSize / 6));
							selector.setProperty(0, root.position[0] + (GameMenuScreen.cellSize / 6));
							selector.setProperty(10220222, 127);
							root.setInterval(24, (byte) 1);
							mode = 3;
						} else {
							mode = 3;
						}
						break;
				}
				
				// Arrows stop once a move or fire is accepted. They restart in the event 9 handler
				// or on timer command 1.
				if(mode == 1 || mode == 3 || mode == 3) {
					arrowLayer.stopAnimation();
				}
		}
	}
	
	/**
	 * Only mode 3 is undone here, and root's manager is pointed back at this board.
	 */
	public final void resetMode() {
		if(mode == 3) {
			mode = 2;
			arrowLayer.setAnimationPeriod(frameDelay);
			root.manager = this;
		}
	}
	
	/**
	 * When force is false, a bound is recomputed only if it differs from baseY, so a bound just
	 * set to baseY in canHandleKey keeps that value.
	 */
	private void placeSelectorBar(boolean force) {
		if(force || selectorBar.getProperty(1) != baseY) {
			selectorBar.setProperty(1, 0 + cursor.getBounds()[1]);
		}
		if(force || selectorBar.getProperty(0) != baseY) {
			selectorBar.setProperty(0, height + cursor.getBottom());
		}
	}
	
	/**
	 * The range runs from minus the cursor's right edge to the screen width minus its left edge; a
	 * cursor at x 10, 30 wide, on a 240-wide screen gives -40 and 230. Unforced calls skip any
	 * bound equal to baseX.
	 */
	private void placeCursorBar(boolean force) {
		if(force || selector.getProperty(1) != baseX) {
			selector.setProperty(1, 0 - (cursor.getBounds()[0] + cursor.getBounds()[2]));
		}
		if(force || selector.getProperty(0) != baseX) {
			selector.setProperty(0, width - cursor.getBounds()[0]);
		}
	}
	
	public final void onRelease(Sprite sprite) {		
	}
	
	/**
	 * Only root matters, and only in mode 1. The nonzero mover value gets moveDelta added unless
	 * the sum lies strictly between -moveStep and moveStep, in which case it stays as it is; with
	 * moveStep 16 and moveDelta 6, 16 becomes 22 but 8 stays 8.
	 */
	public final boolean onUpdate(Sprite sprite) {
		if(sprite != root) {
			return true;
		}
		
		if(mode == 1) {
			int offsetX = selector.getProperty(10220220);
			int offsetY = selectorBar.getProperty(10220220);
			if(offsetX != 0) {
				if(offsetX + moveDelta < moveStep && offsetX + moveDelta > 0 - moveStep) {
					return true;
				}
				selector.setProperty(10220220, offsetX + moveDelta);
			} else if(offsetY != 0) {
				if(offsetY + moveDelta < moveStep && offsetY + moveDelta > 0 - moveStep) {
					return true;
				}
				selectorBar.setProperty(10220220, offsetY + moveDelta);
			}
		}
		
		return true;
	}
	
	public final boolean canHandleKey(Sprite sprite, int id, int event) {
		switch(event) {
			case 7:
				// moveDelta flips sign on every event 7, so later onUpdate adjustments push the
				// other way.
				moveDelta = 0 - moveDelta;
				
				switch(id) {
					case 15:
						// Worked wrap with 3 columns: a negative property 3 moves column 2 to 3,
						// which equals columns and wraps to 0; otherwise column 0 drops to -1 and
						// wraps to 2.
						if(selector.getProperty(3) < 0) {
							selector.setProperty(1, baseX);
							column++;
							if(column == columns) {
								column = 0;
							}
						} else {
							selector.setProperty(0, baseX);
							column--;
							if(column < 0) {
								column = columns - 1;
							}
						}
						selector.setProperty(4, 9);
						break;
					case 16:
						if(selectorBar.getProperty(3) < 0) {
							selectorBar.setProperty(1, baseY);
							row++;
							if(row == rows) {
								row = 0;
							}
						} else {
							selectorBar.setProperty(0, baseY);
							row--;
							if(row < 0) {
								row = rows - 1;
							}
						}
						selectorBar.setProperty(4, 9);
						break;
				}
				
				root.stopAnimation();
				
				GameCanvas.instance.requestRepaint();
				
				root.startAnimation();
				
				// The old cursor is deactivated before the host builds the new one, which becomes
				// root's only child.
				cursor.deactivate();
				cursor = host.buildMenuItem(layoutId, column, row);
				
				placeCursorBar(false);
				placeSelectorBar(false);
				
				root.clear();
				root.addChild(cursor);
				root.updateBounds();
				break;
			// The host is notified last, once the board is back in mode 2 with root at its base
			// position and the arrows running again.
			case 9:
					mode = 2;
					selector.setProperty(3, 0);
					selector.setProperty(4, 7);
					selectorBar.setProperty(3, 0);
					selectorBar.setProperty(4, 7);

					placeCursorBar(true);
					placeSelectorBar(true);
					
					root.position[0] = baseX;
					root.position[1] = baseY;
					
					arrowLayer.startAnimation();
					arrowLayer.setAnimationPeriod(frameDelay);
					updateArrows();
					
					host.onCommand(layoutId);
				break;
		}
		
		return true;
	}
	
	/**
	 * Command 1 comes from the root interval set by a fire press and restores the resting state;
	 * command 12051 only leaves mode 3.
	 */
	public final void onTimer(Sprite sprite, int command) {
		switch(command) {
			case 1:
				root.position[0] = baseX;
				root.position[1] = baseY;
				placeCursorBar(true);
				placeSelectorBar(true);
				selector.setProperty(10220222, 0);
				selector.setProperty(3, 0);	
				arrowLayer.startAnimation();
				arrowLayer.setAnimationPeriod(frameDelay);
				updateArrows();
				mode = 2;
				break;
			case 12051:
				resetMode();
				break;
		}
	}
	
	public final int getMode() {
		return mode;
	}
	
	/**
	 * Both layer groups the constructor gave to the host are deactivated.
	 */
	public final void deactivate() {
		root.deactivate();
		arrowLayer.deactivate();
	}
}
