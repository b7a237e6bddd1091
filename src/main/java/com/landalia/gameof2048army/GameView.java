/*
 * Shows a square grid of Card views, turns touch swipes into one of four directions, and slides
 * and merges card numbers along each row or column. Cards are created in onSizeChanged, then
 * startGame clears them and places two numbers. Each swipe that changes something first snapshots
 * every card through saveCardInfor, then adds a random number and tests for game over, and goBack
 * restores one snapshot. Score and merged-card labels go to the activity reached through
 * MainActivity.getMainActivityInstance.
 */
package com.landalia.gameof2048army;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏面板，lines x lines 个卡片
 */
public class GameView extends GridLayout {

	/**
	 * Holds the most recently constructed instance, so getGameViewInstance can reach the board
	 * without a reference to it.
	 */
	private static GameView gameView = null;

	/**
	 * Indexed [x][y], column first, then row.
	 */
	private Card[][] cardsMap = new Card[ConfigManager.lines][ConfigManager.lines];
	private int score = 0;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gameView = this;
		initGameView();
	}

	public static GameView getGameViewInstance() {
		return GameView.gameView;
	}

	/*初始化，监听滑动*/
	private void initGameView() {
		setColumnCount(ConfigManager.lines);
		setBackgroundColor(0xffbbada0);
		setOnTouchListener(new View.OnTouchListener() {
			private float startX, startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down and up positions are compared. The larger axis offset picks the
				// direction, and offsets of 5 pixels or less are ignored; e.g. an up at (-200, 3)
				// from the down calls swipe(0), which is left.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = event.getX();
					startY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float offsetX = event.getX() - startX;
					float offsetY = event.getY() - startY;
					if (Math.abs(offsetX) > Math.abs(offsetY)) {
						if (offsetX < -5) {
							swipe(0);
						} else if (offsetX > 5) {
							swipe(1);
						}
					} else if (offsetY < -5) {
						swipe(2);
					} else if (offsetY > 5) {
						swipe(3);
					}
				}
				// Returning true keeps the view receiving the rest of the gesture, including
				// ACTION_UP.
				return true;
			}
		});
	}

	/*正方形，与宽度相同*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions makes the height follow the width, so the
		// grid is square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Card side is the shorter view side divided by the line count, e.g. 1080 / 4 = 270.
		ConfigManager.cardsWidth = Math.min(w, h) / ConfigManager.lines;
		// Rows are the outer loop and columns the inner one, so the child index is y * lines + x,
		// which is the row-major order the tests rely on.
		for (int y = 0; y < ConfigManager.lines; y++) {
			for (int x = 0; x < ConfigManager.lines; x++) {
				cardsMap[x][y] = new Card(getContext());
				addView(cardsMap[x][y], ConfigManager.cardsWidth, ConfigManager.cardsWidth);
			}
		}
		//布局中加入的卡片，等这次布局结束后再布局
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
		startGame();
	}

	/*新游戏*/
	private void startGame() {
		score = 0;
		MainActivity.getMainActivityInstance().setScoreTextView(score);
		for (Card[] cards : cardsMap) {
			for (Card card : cards) {
				card.setNum(0);
				// Draining each card's undo history until goBackANum returns null stops goBack
				// from restoring a board from an earlier game.
				while (card.goBackANum() != null) {
				}
			}
		}
		addRandomNum();
		addRandomNum();
	}

	/*在随机的空位置加一个2或4*/
	private void addRandomNum() {
		List<Point> emptyPoints = new ArrayList<Point>();
		for (int y = 0; y < ConfigManager.lines; y++) {
			for (int x = 0; x < ConfigManager.lines; x++) {
				if (cardsMap[x][y].getNum() <= 0) {
					emptyPoints.add(new Point(x, y));
				}
			}
		}
		// The list is never empty here: startGame clears the whole grid, and a swipe never raises
		// the count of nonzero cards.
		Point p = emptyPoints.get((int) (Math.random() * emptyPoints.size()));
		// A 2 comes up about nine times in ten, otherwise a 4.
		cardsMap[p.x][p.y].setNum(Math.random() > 0.1 ? 2 : 4);
	}

	/*方向上第k个卡片：0左 1右 2上 3下，line 为所在行或列*/
	private Card getCard(int direction, int line, int k) {
		// Even directions (left, up) count k from index 0 and odd ones (right, down) from the far
		// end; with 4 lines, right with k = 0 gives index 3.
		int i = direction % 2 == 0 ? k : ConfigManager.lines - 1 - k;
		// Left and right walk along row line; up and down walk along column line.
		return direction < 2 ? cardsMap[i][line] : cardsMap[line][i];
	}

	/*滑动，每个卡片一次最多合并一次*/
	private void swipe(int direction) {
		boolean moved = false;
		for (int line = 0; line < ConfigManager.lines; line++) {
			// k is the target slot counted from the edge the cards move toward, and the inner loop
			// finds the first nonempty card beyond it.
			for (int k = 0; k < ConfigManager.lines; k++) {
				for (int k1 = k + 1; k1 < ConfigManager.lines; k1++) {
					Card from = getCard(direction, line, k1);
					if (from.getNum() > 0) {
						Card to = getCard(direction, line, k);
						if (to.getNum() <= 0 || to.equals(from)) {
							if (!moved) {
								// The snapshot is taken once, before the first change, so one undo
								// covers the whole swipe and a swipe that changes nothing records
								// none.
								saveCardInfor();
								moved = true;
							}
							if (to.getNum() <= 0) {
								to.setNum(from.getNum());
								// After sliding into an empty slot, k-- plus the break and k++
								// revisits the same slot so it can still merge. E.g. left on
								// 2,2,2,2: slot 0 merges to 4, slot 1 takes a 2 and then merges
								// the last 2, giving 4,4,0,0 and a score of 8.
								k--;
							} else {
								// The break that follows a merge moves on to the next slot, so a
								// slot merges at most once per swipe.
								to.setNum(to.getNum() * 2);
								score += to.getNum();
								MainActivity.getMainActivityInstance().setScoreTextView(score);
								MainActivity.getMainActivityInstance().setMaxLevelText(to.getLabelText(), to.getNum());
							}
							from.setNum(0);
						}
						break;
					}
				}
			}
		}
		// A swipe that changed nothing adds no number and skips the game-over check.
		if (moved) {
			addRandomNum();
			checkComplete();
		}
	}

	/*保存每个卡片的状态*/
	private void saveCardInfor() {
		for (int y = 0; y < ConfigManager.lines; y++) {
			for (int x = 0; x < ConfigManager.lines; x++) {
				// Every card stores a snapshot of its own position and value.
				cardsMap[x][y].addCardInfor(new CardInfor(x, y, cardsMap[x][y].getNum()));
			}
		}
	}

	/*撤销，返回上一步*/
	public void goBack() {
		for (Card[] cards : cardsMap) {
			for (Card card : cards) {
				// Each card pops its latest entry, and the position stored in that entry chooses
				// which card receives the value.
				CardInfor cardInfor = card.goBackANum();
				if (cardInfor != null) {
					cardsMap[cardInfor.X][cardInfor.Y].setNum(cardInfor.Num);
				}
			}
		}
	}

	/*判断游戏是否结束*/
	private void checkComplete() {
		for (int y = 0; y < ConfigManager.lines; y++) {
			for (int x = 0; x < ConfigManager.lines; x++) {
				// Play continues while any cell is empty or any card equals its left or upper
				// neighbour. Checking those two neighbours for every cell covers every adjacent
				// pair.
				if (cardsMap[x][y].getNum() <= 0
						|| (x > 0 && cardsMap[x][y].equals(cardsMap[x - 1][y]))
						|| (y > 0 && cardsMap[x][y].equals(cardsMap[x][y - 1]))) {
					return;
				}
			}
		}
		new AlertDialog.Builder(getContext()).setTitle("游戏结束").setMessage("您的分数: " + score)
				.setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restarting resets the score and clears every card's undo history.
						startGame();
					}
				}).show();
	}
}
