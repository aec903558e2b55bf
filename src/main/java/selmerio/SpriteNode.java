package selmerio;

public class SpriteNode 
{
	byte kind;
	boolean scrolls;
	
	byte animTicks;
	
	public SpriteNode(byte index)
	{
		this.index = index;
	}
	
	/**
	 * Five values per kind: source x, source y, width, height and frame count. Frame n sits n
	 * widths to the right.
	 */
	static final short[] frameTable = 
	{
		0,0,21,42,6,
		126,0,19,33,6,
		126,33,13,20,6,
		0,54,48,48,5,
		0,101,46,46,6
	};
	
	byte index;
	byte next;
	byte prev;
	
	short posX;
	short posY;
	
	/**
	 * The active list is doubly linked by index from headExplosion to tailExplosion. The free list from
	 * freeExplosion is linked through next only.
	 */
	static void unlink(Gameplay game, SpriteNode cur)//removes the node from the active list and returns it to the free list
	{
		if(cur.prev == -1)
			game.headExplosion = cur.next;
		else
			game.sparks[cur.prev].next = cur.next;
			
		if(cur.next != -1)
			game.sparks[cur.next].prev = cur.prev;
		else
			game.tailExplosion = cur.prev;

		cur.next = game.freeExplosion;
		game.freeExplosion = cur.index;
	}
		
	static void draw(Gameplay game, SpriteNode cur)
	{
		// Positions are in tenths of a pixel and mark the sprite centre.
		SpriteRenderer.drawImageClip(game.game.graphics, game.seImage, 
					frameTable[cur.kind * 5]+((cur.animTicks/2)*frameTable[cur.kind * 5+2]), 
					frameTable[cur.kind * 5+1], 
					((int)cur.posX)/10-(frameTable[cur.kind * 5+2]/2), 
					((int)cur.posY)/10-(frameTable[cur.kind * 5+3]/2), 
					frameTable[cur.kind * 5+2],
					frameTable[cur.kind * 5+3]);				
	}
	
	static void spawn(Gameplay game, byte spawntype, boolean scrolls, short x, short y)//takes a node from the free list and appends it to the active list
	{
		// When no node is free, the spawn is dropped silently.
		if(game.freeExplosion == -1)//out of space
			return;
		
		SpriteNode sp = game.sparks[game.freeExplosion];		
		game.freeExplosion = sp.next;
		if(game.tailExplosion != -1)
			game.sparks[game.tailExplosion].next = sp.index;
		else
			game.headExplosion = sp.index;
		sp.prev = game.tailExplosion;
		sp.next = -1;
		game.tailExplosion = sp.index;
		
		sp.kind = spawntype;
		sp.scrolls = scrolls;

		sp.animTicks = 0;
		sp.posX = x;
		sp.posY = y;
		
		if(game.game.canvas.titleScreen.vibrate == 1)
			GameCanvas.playSound(1);
	}
	
	static void advance(Gameplay game, SpriteNode cur)
	{
		// Scrolling nodes move with the background.
		if(cur.scrolls)
			cur.posY += game.game.scrollSpeed;
			
		// Each frame lasts 2 ticks. The node is unlinked before its final frame would be drawn.
		if(++cur.animTicks/2 >= frameTable[cur.kind * 5 + 4])
			unlink(game, cur);
		else
			draw(game, cur);
	}
}
