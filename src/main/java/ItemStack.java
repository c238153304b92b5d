/*
 * A fixed-capacity stack of int card values that knows its own screen position and draws itself
 * through the GameBoard host. The stack number chosen at construction picks a layout, which fixes
 * the origin and how itemY spaces items. The anchor counts how many bottom items are face-down;
 * push, pop and truncate keep it no larger than size. Hit-testing and drawing share the itemY
 * geometry.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemStack
{
	private GameBoard host;
	public int originX = 0;
	private int originY = 0;
	public int size;
	private int[] items;
	public int anchor;
	public int layout;
	private int number;
	public int offset;

	public ItemStack(GameBoard host, int number, int size)
	{
		this.host = host;
		this.number = number;
		// Numbers 0 to 9 become columns (layout 2), 10 maps to 0, 11 to 1, and larger numbers to
		// 3, which applyLayout leaves at origin 0,0.
		if(number < 10)
			layout = 2;
		else if(number == 10)
			layout = 0;
		else
		if(number == 11)
			layout = 1;
		else
			layout = 3;
		items = new int[size];
		reset();
	}

	public final void reset()
	{
		anchor = 0;
		size = 0;
		offset = 0;
		applyLayout();
	}

	public final int peek()
	{
		if(size < 1)
			return -1;
		else
			return items[size - 1];
	}

	public final boolean isEmpty()
	{
		return size == 0;
	}

	private void applyLayout()
	{
		switch(layout)
		{
		default:
			break;

		case 2:
			originY = 1;
			// Columns sit 21 pixels apart, so number 2 starts at x 45.
			originX = 3 + number * 21;
			break;

		case 0:
			originY = 100;
			originX = 216;
			break;

		case 1:
			originY = 250;
			originX = 216;
			break;
		}
	}

	public final boolean isHit(int x, int y)
	{
		if(layout == 2)
		{
			// Layout 2 has no lower bound, so a tap anywhere below the column's top counts.
			if(x >= originX && x <= originX + 16 && y >= originY)
				return true;
		} else
		if(layout == 1)
		{
			if(x >= originX && x <= originX + 16 && y >= originY && y <= originY + 26)
				return true;
		}
		return false;
	}

	public final int findHitIndex(int x, int y)
	{
		if(size < 1)
		{
			// Returns -2 for a tap on an empty layout-0 stack, unlike the plain -1 miss.
			if(layout == 0)
				if(x >= originX && x <= originX + 16 && y >= originY && y <= originY + 26)
					return -2;
			return -1;
		}
		if(size != anchor && layout == 2)
		{
			// Searches from the top down to anchor, so the uppermost overlapping face-up item
			// wins.
			for(int k = size - 1; k >= anchor; k--)
				if(hitsItem(k, x, y))
					return k;

		} else
		if(hitsItem(size - 1, x, y))
			return size - 1;
		return -1;
	}

	private boolean hitsItem(int index, int x, int y)
	{
		int top = itemY(index);
		if(x >= originX && x <= originX + 16 && y >= top && y <= top + 26)
			return true;
		else
			return false;
	}

	public final int getOriginX()
	{
		return originX;
	}

	public final int itemY(int index)
	{
		int y = originY;
		switch(layout)
		{
		default:
			break;

		case 2:
			if(size < 1)
				return originY;
			// With anchor 3, index 5 lands at originY + 6 + 32.
			if(anchor == 0)
				return originY + 16 * index;
			// anchored items are packed tightly, the rest are spread out
			if(index < anchor)
				return originY + index * 2;
			y = originY + anchor * 2 + (index - anchor) * 16;
			break;

		case 0:
			// Every ten items lift the pile 3 pixels, so index 25 sits at originY - 6.
			y = originY - (index / 10) * 3;
			break;

		case 1:
			y = originY - (index / 13) * 3;
			break;
		}
		return y;
	}

	public final int topItemY()
	{
		return itemY(size - 1);
	}

	public final void push(int card, boolean faceUp)
	{
		items[size++] = card;
		// A face-down push makes everything up to it face-down.
		if(!faceUp)
			anchor = size;
	}

	public final void pushAndDraw(Graphics g, int card, boolean faceUp)
	{
		push(card, faceUp);
		drawTopItem(g);
	}

	public final int pop(Graphics g)
	{
		if(size == 0)
			return -1;
		int card = items[size - 1];
		// Paints the removed slot with the card back before shrinking.
		drawItem(g, false, size - 1);
		size--;
		items[size] = -1;
		if(anchor > size)
			anchor = size;
		drawTopItem(g);
		return card;
	}

	public final void truncate(Graphics g, int index, int count)
	{
		if(size == 0)
			return;
		// Drops everything from index up; count only sizes the cleared area, so count 3 clears 22
		// by 68 pixels.
		size = index;
		if(anchor > size)
			anchor = size;
		g.setColor(58, 153, 0);
		g.setClip(0, 0, host.getCanvasWidth(), host.getCanvasHeight());
		g.fillRect(originX, itemY(index), 22, (count - 1) * 16 + 36);
		drawTopItem(g);
	}

	public final int getUnanchoredCount()
	{
		return size - anchor;
	}

	public final int getItem(int index)
	{
		return items[index];
	}

	private void drawItem(Graphics g, boolean faceUp, int index)
	{
		// Items below anchor, or any drawn with faceUp false, use value 52.
		if(index >= anchor && faceUp)
			host.drawCard(g, faceUp, originX, itemY(index), items[index], layout, index);
		else
			host.drawCard(g, faceUp, originX, itemY(index), 52, layout, index);
	}

	private void drawTopItem(Graphics g)
	{
		if(isEmpty())
		{
			drawItem(g, false, 0);
			return;
		} else
		{
			drawItem(g, true, size - 1);
			return;
		}
	}

	public final void paint(Graphics g)
	{
		if(isEmpty())
		{
			drawItem(g, false, 0);
			return;
		}
		if(number < 10)
		{
			for(int j = 0; j < size; j++)
				drawItem(g, true, j);

			return;
		}
		if(number == 10)
		{
			for(int k = 0; k < size; k += 10)
				drawItem(g, true, k);

			return;
		}
		// every 13th item, then all items of the last group
		int l;
		for(l = 0; l < size; l += 13)
			drawItem(g, true, l);

		// The loop overshoots size, so stepping back 13 reaches the last group: size 30 ends at
		// 39, returns to 26 and draws 26 to 29.
		l -= 13;
		for(; l < size; l++)
			drawItem(g, true, l);
	}

	public final boolean isFullyAnchored()
	{
		return size <= anchor;
	}
}
