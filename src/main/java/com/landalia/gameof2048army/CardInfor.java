/*
 * Plain holder of a card's X, Y grid position and number, used as an undo snapshot.
 */
package com.landalia.gameof2048army;

/**
 * 卡片数据封装类
 */
public class CardInfor {
	public int X = 0;
	public int Y = 0;
	public int Num = 0;
	
	public CardInfor() {
	}
	
	public CardInfor(int x, int y, int num) {
		this.X = x;
		this.Y = y;
		this.Num = num;
	}
}
