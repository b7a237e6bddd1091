/*
 * Robolectric tests that build MainActivity, get the board through GameView.getGameViewInstance,
 * and drive it with synthetic touch events, button clicks and lifecycle calls. Helpers read and
 * write card numbers by child index, which follows row-major order on a 4 by 4 board. Checks cover
 * texts, drawable resource ids, toasts, dialogs and the background music player. Because swipes
 * add a random number, assertions count tiles or check only the cells a move determines.
 */
package com.landalia.gameof2048army;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GameView board;

	@Before
	public void setUp() {
		// Registers the raw bgm resource with ShadowMediaPlayer, 1000 ms long with no preparation
		// delay, so the activity's player can prepare and play under the shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.landalia.gameof2048army/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() drives the activity to resumed and visible, by which time the board holds its
		// cards.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		board = GameView.getGameViewInstance();
	}

	/*按行给出16个卡片的数字*/
	private void setBoard(int... nums) {
		// Writing fewer than 16 values leaves later cards unchanged, and setNum here adds nothing
		// to the undo history.
		for (int i = 0; i < nums.length; i++) {
			((Card) board.getChildAt(i)).setNum(nums[i]);
		}
	}

	private int[] getBoard() {
		int[] nums = new int[board.getChildCount()];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = ((Card) board.getChildAt(i)).getNum();
		}
		return nums;
	}

	private int tiles() {
		return (int) Arrays.stream(getBoard()).filter(n -> n > 0).count();
	}

	private void swipe(float dx, float dy) {
		// Only the difference between the down and up positions matters; 200 is well over the 5
		// pixel threshold.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void startShowsBoardScoresAndMusic() {
		assertEquals(16, board.getChildCount());
		// Child 15 having the card width as its height shows that the posted requestLayout ran.
		assertEquals(ConfigManager.cardsWidth, board.getChildAt(15).getHeight());
		assertEquals(2, tiles());
		assertEquals("分数:\n0", text(R.id.scoreTextView));
		assertEquals("最高分:\n士兵\t0", text(R.id.best_score_textView));
		assertEquals("您还有10次撤销机会", text(R.id.tv_goback));
		assertTrue(activity.findViewById(R.id.relativeLayout_ad) instanceof RelativeLayout);
		assertTrue(MediaManager.mediaPlayerBGM.isPlaying());
	}

	@Test
	public void swipeMergesScoresAndAddsTile() {
		// Left on 2,2,2,2 gives 4,4 and a score of 8; the third tile is the random number.
		setBoard(2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		swipe(-200, 0);
		assertArrayEquals(new int[] {4, 4}, Arrays.copyOf(getBoard(), 2));
		assertEquals(3, tiles());
		assertEquals("分数:\n8", text(R.id.scoreTextView));
		assertEquals("最高分:\n士官\t8", text(R.id.best_score_textView));
	}

	@Test
	public void eachDirectionMergesOnceAndStillSwipeAddsNothing() {
		setBoard(0, 0, 0, 0, 4, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// (300, 10) counts as right because the horizontal offset dominates. Row 4,2,2,0 becomes
		// 0,0,4,4, so only indices 6 and 7 are certain.
		swipe(300, 10);
		assertArrayEquals(new int[] {4, 4}, Arrays.copyOfRange(getBoard(), 6, 8));
		setBoard(0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// Down moves index 5 (row 1, column 1) to index 13 (row 3, column 1).
		swipe(0, 300);
		assertEquals(8, getBoard()[13]);
		setBoard(0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		swipe(0, -300);
		assertEquals(8, getBoard()[1]);
		int[] still = {2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		setBoard(still);
		// Nothing can slide or merge left, so there is no snapshot and no random number, and the
		// board stays identical.
		swipe(-300, 0);
		assertArrayEquals(still, getBoard());
	}

	@Test
	public void undoGoesBackMoveByMoveUntilNoChanceLeft() {
		int[] first = {2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		setBoard(first);
		swipe(-200, 0);
		int[] second = getBoard();
		swipe(0, 200);
		// The down swipe is undone first, then the left one, which restores exactly the values
		// setBoard wrote.
		click(R.id.go_back_btn);
		assertEquals("您还有9次撤销机会", text(R.id.tv_goback));
		assertArrayEquals(second, getBoard());
		click(R.id.go_back_btn);
		assertArrayEquals(first, getBoard());
		// These eight clicks plus the two above use all ten chances; the next click only shows a
		// toast.
		for (int i = 0; i < 8; i++) {
			click(R.id.go_back_btn);
		}
		assertEquals("您还有0次撤销机会", text(R.id.tv_goback));
		click(R.id.go_back_btn);
		assertEquals("已经没有返回机会了。。。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullBoardEndsGameAndNewGameStarts() {
		// Right moves only the bottom row, to 0,8,16,8. The random 2 or 4 fills the last hole and
		// matches neither the 32 above nor the 8 beside it, so the dialog shows.
		setBoard(2, 4, 2, 4, 4, 2, 4, 2, 32, 4, 2, 4, 8, 16, 8, 0);
		swipe(200, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs posted main-thread work before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(2, tiles());
		assertEquals("分数:\n0", text(R.id.scoreTextView));
		int[] fresh = getBoard();
		// startGame drained every card's history, so undo leaves the fresh board unchanged.
		click(R.id.go_back_btn);
		assertArrayEquals(fresh, getBoard());
	}

	@Test
	public void musicButtonStopsAndStartsMusic() {
		MediaPlayer first = MediaManager.mediaPlayerBGM;
		click(R.id.music_btn);
		assertFalse(MediaManager.mediaPlayerBGM.isPlaying());
		assertEquals(R.drawable.play_music, background(R.id.music_btn));
		/*静音后切回来，音乐不再自己响起*/
		controller.pause().resume();
		assertFalse(MediaManager.mediaPlayerBGM.isPlaying());
		click(R.id.music_btn);
		assertTrue(MediaManager.mediaPlayerBGM.isPlaying());
		assertEquals(R.drawable.quiet, background(R.id.music_btn));
		// Turning music back on leaves the first player ended while a new one plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		controller.pause();
		assertFalse(MediaManager.mediaPlayerBGM.isPlaying());
	}

	@Test
	public void settingButtonOpensAndClosesPopup() {
		click(R.id.setting_btn);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(R.drawable.pop_windown, shadowOf(popup.getBackground()).getCreatedFromResId());
		click(R.id.setting_btn);
		assertFalse(popup.isShowing());
		click(R.id.setting_btn);
		popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void recordsComeBackAfterPause() {
		setBoard(2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		swipe(-200, 0);
		click(R.id.go_back_btn);
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The best score from the merge survives destroy even though the merge was undone, while
		// undo chances start again at ten.
		assertEquals("最高分:\n士官\t4", text(R.id.best_score_textView));
		assertEquals("您还有10次撤销机会", text(R.id.tv_goback));
	}

	@Test
	public void backTwiceWithinASecondExits() {
		// Moves the clock 2 s so the first press lands more than a second after time zero.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A second press at the same clock time finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
