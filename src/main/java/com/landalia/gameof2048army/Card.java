/*
 * Draws one grid cell as a frame holding a translucent backing view under a centered label, and
 * keeps an undo history for it. setNum stores the number and maps each power of two from 2 to 4096
 * to a fixed color and rank name, and shows 0 as a blank cell. Callers push CardInfor snapshots
 * with addCardInfor and take them back newest first with goBackANum.
 */
package com.landalia.gameof2048army;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Stack;

/**
 * 每个卡片类
 */
public class Card extends FrameLayout{
	
	/**
	 * Current value; 0 marks an empty cell.
	 */
	private int num = 0;
	private View background = null;
	private TextView label = null;
	/**
	 * Undo history, created in initCard, with the newest snapshot on top.
	 */
	private Stack<CardInfor> listCardInfor = null;
	private Context context = null;
	
	public Card(Context context) {
		super(context);
		this.context  = context;
		initCard();
	}
	
	public Card(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context  = context;
		initCard();
	}
	
	/*返回上个状态*/
	public CardInfor goBackANum(){
		// An empty history gives null instead of letting Stack.pop throw EmptyStackException, so
		// callers must check for null.
		if (listCardInfor.size() > 0) {
			return listCardInfor.pop();
		}else {
			return null;
		}
	}
	
	/*初始化*/
	private void initCard(){
		background = new View(context);
		background.setBackgroundColor(0x33ffffff);
		LayoutParams layoutParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The same params serve both child views, so the background and the label share a 10 px
		// top and left inset that leaves gaps between neighboring cards.
		layoutParms.setMargins(10, 10, 0, 0);
		addView(background, layoutParms);
		
		label = new TextView(context);
		label.setTextSize(28);//28
		label.setGravity(Gravity.CENTER);
		addView(label, layoutParms);
		setNum(0);
		listCardInfor = new Stack<CardInfor>();
	}

	public void addCardInfor(CardInfor cardInfor){
		listCardInfor.push(cardInfor);
	}
	
	public void setNum(int num){
		this.num = num;
		if(num <= 0){
			label.setText("");
		}
		switch (num) {
		case 0:
			label.setBackgroundColor(0x00000000);
			label.setText("");
			break;
		case 2:
			label.setBackgroundColor(0xffeee4da);
			label.setText("士兵");
			break;
		case 4:
			label.setBackgroundColor(0xffede0c8);
			label.setText("士官");
			break;
		case 8:
			label.setBackgroundColor(0xfff2b179);
			label.setText("少尉");
			break;
		case 16:
			label.setBackgroundColor(0xfff59563);
			label.setText("中尉");
			break;
		case 32:
			label.setBackgroundColor(0xfff67c5f);
			label.setText("上尉");
			break;
		case 64:
			label.setBackgroundColor(0xfff65e3b);
			label.setText("少校");
			break;
		case 128:
			label.setBackgroundColor(0xffedcf72);
			label.setText("中校");
			break;
		case 256:
			label.setBackgroundColor(0xffedcc61);
			label.setText("上校");
			break;
		case 512:
			label.setBackgroundColor(0xffedc850);
			label.setText("少将");
			break;
		case 1024:
			label.setBackgroundColor(0xffedc53f);
			label.setText("中将");
			break;
		case 2048:
			label.setBackgroundColor(0xffedc22e);
			label.setText("上将");
			break;
		case 4096:
			label.setBackgroundColor(0xffff0000);
			label.setText("元帅");
			break;
		// Any value not listed, such as 3 or 8192, gets the same red color and top rank as 4096.
		default:
			label.setBackgroundColor(0xffff0000);
			label.setText("元帅");
			break;
		}
	}
	
	public int getNum(){
		return num;
	}
	
	public String getLabelText(){
		return label.getText().toString();
	}
	
	/**
	 * Compares only the numbers. It takes a Card, not an Object, so it overloads Object.equals
	 * rather than overriding it.
	 */
	public boolean equals(Card o) {
		return getNum() == o.getNum();
	}
}
