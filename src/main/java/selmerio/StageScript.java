/*
 * Runs a per-level unit script as a phase machine driven by update. Phase 0 waits for the
 * configured frame, then spawns the unit. Phase 1 keeps the unit's step in range and adds effects
 * as it weakens. When its energy falls to zero or below, phase 1 runs a 76-call death burst and
 * then releases it. Phase 2 sprays a shrinking ring of effects for 75 calls and then requests
 * exit. Phase 3 does nothing.
 */
package selmerio;

public class StageScript {

	public StageScript(Gameplay _game) {
		this.game = _game;
	}

	void update() {
		if (this.phase == 0) {
			// The row is chosen by levelNo - 1. Level 2, for example, reads from index 10 and
			// waits for frame 6100.
			if (this.game.game.frame >= this.config[(this.game.game.levelNo - 1) * 10 + 0]) {
				tableBase = (this.game.game.levelNo - 1) * 10;
				this.game.game.canvas.menu.requestStage((byte) (this.game.game.levelNo * 2));
				// The unit is taken from the head of the free list just before spawnSprite is
				// called.
				this.unit = this.game.crates[this.game.freeHead];
				this.game.spawnSprite(this.config[this.tableBase + 1], this.config[this.tableBase + 2], this.config[this.tableBase + 3], this.config[this.tableBase + 4], this.config[this.tableBase + 5], this.config[this.tableBase + 6], this.config[this.tableBase + 7]);
				phase = 1;
			}
		} else if (this.phase == 1) {
			if (this.unit.step > this.config[this.tableBase + 9]) {
				this.unit.step = 100;
			}
			// The random bound is 2 + energy / 50, so it shrinks as energy drops: 500 gives 12, 40
			// gives 2.
			if (this.unit.energy > 0 && this.unit.energy < this.config[this.tableBase + 8] && GameMath.nextRandom(1234, 2 + (this.unit.energy / 50)) == 0) {
				SpriteNode.spawn(this.game, (byte) 4, false, (short) ((this.unit.posX - this.game.entries[this.unit.unitIndex].radiusX) + GameMath.nextRandom(13818, this.game.entries[this.unit.unitIndex].radiusX * 2)), (short) ((this.unit.posY - this.game.entries[this.unit.unitIndex].radiusY) + GameMath.nextRandom(726421, this.game.entries[this.unit.unitIndex].radiusY * 2)));
			}
			// From energy 0 this runs once per call, counting down to -76. The extra 200 spreads
			// the effects beyond the unit's radius. Vibration fires only for energies -1 to -49
			// after the decrement.
			if (this.unit.energy <= 0 && this.unit.energy >= -75) {
				this.game.clearShells();
				for (byte i = 0; i < 5; i++) {
					SpriteNode.spawn(this.game, (byte) GameMath.nextRandom(this.unit.energy, 5), false, (short) ((this.unit.posX - this.game.entries[this.unit.unitIndex].radiusX - 200) + GameMath.nextRandom(i, (this.game.entries[this.unit.unitIndex].radiusX * 2) + 400)), (short) ((this.unit.posY - this.game.entries[this.unit.unitIndex].radiusY - 200) + GameMath.nextRandom(i, (this.game.entries[this.unit.unitIndex].radiusY * 2) + 400)));
				}
				this.unit.energy--;
				if (this.game.game.canvas.titleScreen.vibrate == 1 && this.unit.energy < 0 && this.unit.energy > -50) {
					this.game.game.canvas.display.vibrate(200);
				}
			}
			if (this.unit.energy < -75) {
				this.savedX = this.unit.posX;
				this.savedY = this.unit.posY;
				this.timer = 150;
				Sprite.release(this.game, this.unit);
				phase = 2;
			}
		} else if (this.phase == 2) {
			for (byte i = 0; i < 3; i++) {
				// The unit has already been released, so entry 16 sets the spread.
				// The seed is the final energy, -76.
				SpriteNode.spawn(this.game, (byte) GameMath.nextRandom(this.unit.energy, 5), false, (short) ((this.savedX - this.game.entries[16].radiusX - this.timer) + GameMath.nextRandom(i, (this.timer + this.game.entries[16].radiusX) * 2)), (short) ((this.savedY - this.game.entries[16].radiusY - this.timer) + GameMath.nextRandom(i, (this.timer + this.game.entries[16].radiusY) * 2)));
			}
			// Starting at 150 and dropping by 2, the timer reaches 0 after 75 calls, and the
			// spread narrows with it.
			this.timer -= 2;
			if (this.timer <= 0) {
				this.game.game.exitRequested = true;
				this.phase = 3;
			}
		}
	}

	void reset() {
	}

	Gameplay game;
	// 10 entries per level:
	// 0 : frame at which the unit appears
	// 1 - 7 : arguments passed to spawnSprite
	// 8 : energy below which effects are spawned on the unit
	// 9 : step above which the step is set back to 100
	short[] config = {
		5755, 16, 1200, -800, 220, 220, 22, 12, 2600, 700,
		6100, 46, 1200, -700, 120, 180, 23, 12, 3200, 1000,
		6700, 47, 1200, -700, 120, 180, 24, 12, 3200, 680,
	};
	/**
	 * Start index of the current level's 10 entries in config.
	 */
	int tableBase;
	Sprite unit;
	short savedX;
	short savedY;
	/**
	 * 0 waiting, 1 unit active or dying, 2 after release, 3 finished.
	 */
	short phase;
	short timer;
}
