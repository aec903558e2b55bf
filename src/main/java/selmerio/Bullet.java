/*
 * Bullets live in a fixed pool in Gameplay, linked by byte indices. spawn takes a slot from the
 * free list and appends it at the tail of the live list, and release unlinks it and pushes it back
 * onto the free list. Each tick move advances a bullet, releases it once it is off the top, and
 * otherwise runs collide against two crate lists. Types 0 to 2 are solid bullets that use up their
 * damage. Any other type is the wide insurance bullet, which deals 60 to every crate it overlaps.
 */
package selmerio;

public class Bullet {

	/**
	 * Live bullets form a doubly linked list in bullets, using indices with -1 as the end marker.
	 * headBullet is its first node and tailBullet its last. Freed slots are pushed onto a singly
	 * linked free list at freeBullet.
	 */
	static void release(Gameplay _game, Bullet bullet) {
		if (bullet.prev == -1) {
			_game.headBullet = bullet.next;
		} else {
			_game.bullets[bullet.prev].next = bullet.next;
		}
		if (bullet.next != -1) {
			_game.bullets[bullet.next].prev = bullet.prev;
		} else {
			_game.tailBullet = bullet.prev;
		}
		// Only next is rewritten for the free list; prev is left stale until spawn sets it again.
		bullet.next = _game.freeBullet;
		_game.freeBullet = bullet.index;
	}

	static void draw(Gameplay game, Bullet bullet) {
		if (bullet.type <= 2) {
			// solid bullets
			SpriteRenderer.drawImageClip(game.game.graphics, game.myBulletImage, SIZES[bullet.type], 0, (bullet.x - SIZES[bullet.type + 3] * 5) / 10, bullet.y / 10 - 13, SIZES[bullet.type + 3], 33 - bullet.type);
		} else {
			// the insurance bullet
			SpriteRenderer.drawImageClip(game.game.graphics, game.insuranceImage, 0, 0, 0, bullet.y / 10 - 50, 240, 105);
		}
	}

	static void spawn(Gameplay game, byte type, short x, short y, byte dir) {
		// With no free slot the shot is silently dropped.
		if (game.freeBullet == -1) {
			return;
		}
		Bullet newb  = game.bullets[game.freeBullet];
		game.freeBullet = newb.next;
		if (game.tailBullet != -1) {
			game.bullets[game.tailBullet].next = newb.index;
		} else {
			game.headBullet = newb.index;
		}
		newb.prev = game.tailBullet;
		newb.next = (byte) -1;
		game.tailBullet = newb.index;
		newb.type = type;
		if (type <= 2) {
			// Initial damage by type: 0 gives 10, 1 gives 7, 2 gives 4.
			newb.damage = SPEEDS[type];
		} else {
			newb.damage = 60;
		}
		newb.x = (short) (game.worldX + x);
		newb.y = (short) (game.worldY + y);
		newb.dir = dir;
	}

	static boolean collide(Gameplay game, Bullet bullet) {
		// i is 0 and then 2, so it walks the lists headed at listHeads[1] and listHeads[3] through
		// prev links. It stops once the damage is used up.
		for (byte i = 0; i <= 2 && bullet.damage > 0; i += 2) {
			for (short current = (short) game.listHeads[i + 1]; current != -1; current =  (short) game.crates[current].prev) {
				if (bullet.type <= 2 && game.crates[current].energy > 0 && GameMath.collides(bullet.x, bullet.y, SIZES[bullet.type + 3] * 5, 130, game.crates[current].posX, game.crates[current].posY, game.entries[game.crates[current].unitIndex].radiusX, game.entries[game.crates[current].unitIndex].radiusY)) {
					game.crates[current].hit = true;
					SpriteNode.spawn(game, bullet.type, false, bullet.x, (short) ((game.entries[game.crates[current].unitIndex].radiusY + game.crates[current].posY) - (bullet.type == 0 ? 210 : bullet.type == 1 ? 12 : 10)));
					// Example: crate energy 25 and damage 10 leave the crate at 15 and consume the
					// bullet. Energy 4 and damage 10 zero the crate and carry 6 damage on to the
					// next crate.
					if (game.crates[current].energy >= bullet.damage) {
						game.crates[current].energy -= bullet.damage;
						bullet.damage = 0;
						// draw only the part of the bullet below the target's edge
						SpriteRenderer.drawImageClip(game.game.graphics, game.myBulletImage, SIZES[bullet.type], (((game.crates[current].posY + game.entries[game.crates[current].unitIndex].radiusY) - bullet.y) + 130) / 10, bullet.x / 10 - SIZES[bullet.type + 3] / 2, (game.crates[current].posY + game.entries[game.crates[current].unitIndex].radiusY) / 10, SIZES[bullet.type + 3], 33 - bullet.type);
						release(game, bullet);
						return true;
					} else {
						bullet.damage -= game.crates[current].energy;
						game.crates[current].energy = 0;
					}
				} else if (bullet.type >= 10 && game.crates[current].energy > 0 && GameMath.collides(bullet.x, bullet.y, 2400, 1050, game.crates[current].posX, game.crates[current].posY, game.entries[game.crates[current].unitIndex].radiusX, game.entries[game.crates[current].unitIndex].radiusY)) {
					game.crates[current].hit = true;
					game.crates[current].energy -= 60;
				}
			}
		}
		return false;
	}

	static void move(Gameplay game, Bullet bullet) {
		if (bullet.type <= 2) {
			// Solid bullets rise 60 tenths per tick. They drift 10 sideways only while spawnWave
			// is 0 and dir is 1 or 2.
			bullet.y -= 60;
			if (game.spawnWave == 0) {
				if (bullet.dir == 1) {
					bullet.x -= 10;
				} else if (bullet.dir == 2) {
					bullet.x += 10;
				}
			}
		} else {
			bullet.y -= 120;
			// Insurance bullets rise twice as fast, and their type cycles through 10 to 16.
			bullet.type++;
			if (bullet.type >= 17) {
				bullet.type = 10;
			}
		}
		// -130 matches the 130 half-height used in collide, so release happens once the bullet has
		// fully passed the top.
		if (bullet.y < -130) {
			release(game, bullet);
		} else if (collide(game, bullet)) {
			// do nothing
		}
	}

	public Bullet(byte index) {
		this.index = index;
	}

	byte index;
	byte prev;
	byte next;

	byte type;

	short x;
	short y;

	byte dir;
	byte damage;

	/**
	 * Used as each solid type's starting damage.
	 */
	final static byte[] SPEEDS = {
		10, 7, 4,
	};

	/**
	 * Entries 0 to 2 are sheet x offsets and entries 3 to 5 are widths, indexed by type and type +
	 * 3.
	 */
	final static byte[] SIZES = {
		0, 7, 12, 7, 5, 3,
	};
}
