/*
 * Runs one level of a shooter. It keeps fixed pools of enemy sprites, enemy shells, player
 * bullets, items, effects and sparks, and chains each pool into singly linked lists by byte index,
 * with -1 as the end. The constructor allocates every pool and reads spawn records from a
 * resource. resetGame must run before play, because it rebuilds the free lists and places the
 * plane. Each frame, updateFrame calls updateLogic for the player, then the stage script, then
 * updates and draws the pools in a fixed layer order, ending with the player and the HUD.
 */
package selmerio;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Gameplay {
  // definice maxim
  final byte maxEntries = 60;
  final byte maxEnemies = 20;
  final byte maxShells = 100;
  final byte maxBullets = 50;
  final byte maxItems = 16;
  final byte maxEffects = 15;
  final byte maxExplosions = 40;

  /**
   * One spawn record per slot, filled from the resource in the constructor. Slots beyond the end
   * of the data keep their constructed defaults.
   */
  SpawnEntry entries[] = new SpawnEntry[maxEntries];
  Sprite crates[] = new Sprite[maxEnemies];
  Motion shells[] = new Motion[maxShells];
  Bullet bullets[] = new Bullet[maxBullets]; // strely
  Item items[] = new Item[maxItems];
  Food effects[] = new Food[maxEffects];
  SpriteNode sparks[] = new SpriteNode[maxExplosions]; // male explozeky

  /**
   * Aktualni zacatky spojovych seznamu (po ruznych typech)
   */
  byte listHeads[] = new byte[8];

  /**
   * First free crate. resetGame chains all 20 crates from slot 0.
   */
  byte freeHead;

  // zacatky spojovych seznamu pro konkretni typy
  byte tailShell;
  /**
   * headShell is the first live shell and freeShell the first unused one. Both are -1 or a slot in
   * shells.
   */
  byte headShell;
  byte freeShell;
  /**
   * resetGame uses the pickup head, tail and free slot to chain the effects pool. The items pool
   * is chained through the missile head, tail and free slot.
   */
  byte tailPickup;
  byte headPickup;
  byte tailBullet;
  byte headBullet; // zacatek seznamu strel
  byte tailExplosion;
  byte headExplosion; // zacatek seznamu explozeek
  byte headMissile;
  byte freeBullet;
  byte freePickup;
  byte tailMissile;
  byte freeExplosion;

  StageScript stageScript;
  GameScreen game;

  int score;

  short groundOnScreen;
  short airOnScreen;

  /**
   * Items spawned since resetGame. updateLogic stops spawning when this reaches missileCap, and
   * only resetGame sets it back to 0.
   */
  short missileCount;

  short worldX, worldY; // herni souradnice hracova letadla
  /**
   * Anchor of the popup frame drawn by drawPlayer, in drawing coordinates rather than the tenfold
   * world units.
   */
  short popupX, popupY;

  short missileTick; // vlastne pocitadlo do 10
  short fireTick; // vlastne pocitadlo do 5

  /**
   * dropBomb sets this to 30, and updateLogic lowers it by one per logic frame until it reaches 0.
   */
  byte bombCooldown;

  byte lives; // pocet zivotu hrace
  short bombs; // pocet bomb hrace

  /**
   * Added to worldX and worldY on every movement step. The sign of driftX also picks the plane's
   * tilt column in drawPlayer and drawShadow.
   */
  byte driftX,
      driftY;

  /**
   * Indices into listHeads. All four lists are updated in this order. The stage-0 draw pass walks
   * only the first three, because list 0 gets its own later draw.
   */
  byte drawOrder[] = { 4, 2, 6, 0 };

  /**
   * Set from outside and consumed at the start of the next updateLogic, so the bomb always drops
   * inside the logic step.
   */
  boolean bombRequested;

  /**
   * 0 means normal control. Values 1 to 23 count up through the death sequence to a respawn at 24.
   * resetPlane sets 100 and dropBomb sets 70, and both count down to 24 and then jump to 0.
   */
  byte phase;
  int gameOverTimer; // Time end hry

  byte popupFrame;
  byte popupTimer;

  short spawnWave;

  short missileCap;
  /**
   * Picks the volley pattern in updateLogic, from 0 to 5. On a new life it is reset to the
   * difficulty speed.
   */
  short firepower;
  short bossLevel;

  byte freeMissile;

  int lastScore; // vlastne byla pouzita k testovani zmeny score

  /**
   * LoadingScreen fills slots 0 to 3 of the six.
   */
  Image planeImages[] = new Image[6];
  Image backgroundImage, playerImage, foodImage, bulletImage, numberImage,
      myBulletImage, smokeImage, insuranceImage, pauseImage, seImage;

  /**
   * popupCoords je tabulka dat sprites, ve formatu [x, y, width, height] pro
   * kazdy sprite
   */
  final short[] popupCoords = { 0x64, 0x08, 0x12, 0x08, 0x76, 0x08, 0x25,
      0x0A, 0x70, 0x00, 0x0D, 0x08, 0x7D, 0x00, 0x0D, 0x08, 0x8A, 0x00, 0x11,
      0x08, 0x9B, 0x00, 0x11, 0x08 };

  /**
   * Every object is allocated here, so play creates none. The pools are not linked into lists
   * until resetGame runs.
   */
  public Gameplay(GameScreen game) {
    this.game = game;
    stageScript = new StageScript(this);
    for (byte i = 0; i < maxEntries; i++) {
      this.entries[i] = new SpawnEntry(this);
    }
    // Reads up to 60 consecutive 21-byte records from /prom.out into entries; a read may return
    // fewer bytes, so a record is parsed once all 21 are in. Any failure, including a missing
    // resource, is only logged and leaves the remaining entries at their defaults.
    try {
      byte wbuf[] = new byte[21];
      byte lib = 0;
      int got = 0, n;
      InputStream input_stream = getClass().getResourceAsStream("/prom.out");
      while (lib < maxEntries && (n = input_stream.read(wbuf, got, 21 - got)) != -1) {
        // On a short read the partial record stays in wbuf and the next read asks only for the
        // remaining 21 − got bytes. For example, reads of 15 and then 6 bytes complete one record.
        if ((got += n) < 21)
          continue;
        got = 0;
        SpawnEntry.readRecord(entries[lib], wbuf, 0);
        lib++;
      }
      input_stream.close();
    } catch (Exception e) {
      System.out.println("j-g error again: " + e.getMessage());
    }

    Sprite.loadTables(this);

    // vytvori 20 spritu
    for (byte i = 0; i < maxEnemies; i++) {
      crates[i] = new Sprite(i);
    }

    // vytvori 100 kulek
    for (byte i = 0; i < maxShells; i++) {
      shells[i] = new Motion(i);
    }

    // vytvori 15 effectu
    for (byte i = 0; i < maxEffects; i++) {
      effects[i] = new Food(i);
    }

    // vytvori 50 strel
    for (byte i = 0; i < maxBullets; i++) {
      bullets[i] = new Bullet(i);
    }

    // vytvori 16 itemu
    for (byte i = 0; i < maxItems; i++) {
      items[i] = new Item(i);
    }

    // vytvori 40 exploziek
    for (byte i = 0; i < maxExplosions; i++) {
      sparks[i] = new SpriteNode(i);
    }
  }

  // za kazdych 30000 bodu skore prida zivot
  void tickMilestone() {
    // A life is added when the score crosses a multiple of
    // 30000 since the last call, e.g. 29950 to 30010 gives 0 to 1. Only one life is added even if
    // several multiples are crossed at once, and none after the game has ended.
    if (gameOverTimer == 0 && score / 30000 > lastScore / 30000) {
      lives++;
    }
    lastScore = score;
  }

  // uvolni vsechny objekty ze seznamu shells
  void clearShells() {
    // Each release must unlink the current head, otherwise this loop never ends.
    while (headShell != -1)
      Motion.release(this, shells[headShell]);
  }

  /**
   * Scales speed by difficulty mode before spawning. Mode 0 multiplies by 3/2, mode 2 by 2/3, and
   * other modes leave it unchanged. Integer division truncates, so a speed of 5 becomes 7 or 3.
   * speedX reaches Sprite.spawn negated.
   */
  void spawnSprite(int kind, int x, int y, int speedX, int speedY, int pattern, int variant) {
    if (game.canvas.titleScreen.mode == 0) {
      speedX = (speedX * 3) / 2;
      speedY = (speedY * 3) / 2;
    } else if (game.canvas.titleScreen.mode == 2) {
      speedX = (speedX * 2) / 3;
      speedY = (speedY * 2) / 3;
    }
    Sprite.spawn(this, (short) kind, (short) x, (short) y, (short) -speedX,
        (short) speedY, (byte) pattern, (byte) variant);
  }

  // vykresli bomby, zivoty, skore a ikonu
  void drawHud() {
    // Draws one icon per bomb along y 300, 20 pixels apart from x 18, and one per life along y 18,
    // 16 apart. Then it draws the score digits and a fixed icon at 214,15.
    for (int i = 0; i < bombs; i++) {
      SpriteRenderer.drawImageClip(game.graphics, backgroundImage, 0, 0,
          18 + i * 20, 300, 15, 9);
    }
    for (int j = 0; j < lives; j++) {
      SpriteRenderer.drawImageClip(game.graphics, backgroundImage, 0, 9,
          18 + j * 16, 18, 11, 16);
    }
    // draw current score
    SpriteRenderer.drawNumber(game.graphics, numberImage, 8, 10, 1,
        score, 80, 4, true);
    SpriteRenderer.drawImageClip(game.graphics, backgroundImage, 0, 25, 214, 15,
        12, 11);
  }

  // vykresli hrace
  void drawPlayer() {
    // Column in playerImage: 21 for level flight or any non-zero phase, 0 when drifting left, 42
    // when drifting right.
    int i = 0;
    if (driftX == 0 || phase > 0) {
      i = 21;
    } else if (driftX < 0) {
      i = 0;
    } else {
      i = 42;
    }
    // Shown in normal play and death frames 1 to 7, hidden from 8 to 24, and shown on even frames
    // only above 24, so the plane blinks. Screen x is (worldX − 105) / 10, so 1200 gives 109.
    if (phase < 8 || phase > 24 && (game.frame & 1) == 0) {
      SpriteRenderer.drawImageClip(game.graphics, playerImage, i, 21,
          (worldX - 105) / 10, worldY / 10 - 16, 21, 32);
    }
    // On the even death frames 2 to 22 a spark is spawned at a random offset near the plane.
    if (phase > 0 && phase < 24 && phase % 2 == 0) {
      SpriteNode.spawn(this, (byte) (3 + GameMath.nextRandom(1981, 2)),
          true, (short) (worldX - 120 + GameMath.nextRandom(12, 240)),
          (short) (worldY - 160 + GameMath.nextRandom(12, 320)));
    }
    // popupCoords holds six frames, so popupFrame must stay within 0 to 5. The frame is centred
    // on popupX with its bottom at popupY and shown for popupTimer frames.
    int j = popupFrame * 4;
    if (popupTimer > 0) {
      SpriteRenderer.drawImageClip(game.graphics, foodImage,
          popupCoords[j + 0], popupCoords[j + 1], popupX - popupCoords[j + 2] / 2, popupY - popupCoords[j + 3],
          popupCoords[j + 2], popupCoords[j + 3]);
      // Counts down only while the popup is drawn, so the popup lasts popupTimer calls.
      popupTimer--;
    }
  }

  // vykresli hracuv stin
  void drawShadow() {
    // Uses the same tilt column as drawPlayer, from row 0 of playerImage, placed 26 right and 10
    // down. It is not hidden during the death sequence.
    int i = 0;
    if (driftX == 0 || phase > 0) {
      i = 21;
    } else if (driftX < 0) {
      i = 0;
    } else {
      i = 42;
    }
    SpriteRenderer.drawImageClip(game.graphics, playerImage, i, 0,
        (worldX - 105) / 10 + 26, worldY / 10 + 10, 14, 21);
  }

  // inicializace hry
  void resetGame() {
    // Empties all eight sprite lists and every active list. It then chains each pool as a free
    // list 0 → 1 → … → last → -1, so slot 0 is handed out first.
    missileCount = 0;
    bombRequested = false;
    gameOverTimer = 0;
    stageScript.phase = 0;
    for (byte i = 0; i < 8; i++)
      listHeads[i] = -1;

    freeHead = 0;
    for (byte j = 0; j < maxEnemies; j++)
      crates[j].next = (byte) (j + 1);
    crates[maxEnemies - 1].next = -1;
    for (byte k = 0; k < maxShells; k++)
      shells[k].next = (byte) (k + 1);
    shells[maxShells - 1].next = -1;
    tailShell = -1;
    headShell = -1;
    freeShell = 0;
    for (byte i = 0; i < maxEffects; i++)
      effects[i].next = (byte) (i + 1);
    effects[maxEffects - 1].next = -1;
    tailPickup = -1;
    headPickup = -1;
    freePickup = 0;
    for (byte i = 0; i < maxBullets; i++)
      bullets[i].next = (byte) (i + 1);
    bullets[maxBullets - 1].next = -1;
    tailBullet = -1;
    headBullet = -1;
    freeBullet = 0;
    for (byte i = 0; i < maxItems; i++)
      items[i].next = (byte) (i + 1);
    items[maxItems - 1].next = -1;
    tailMissile = -1;
    headMissile = -1;
    freeMissile = 0;
    for (byte i = 0; i < maxExplosions; i++)
      sparks[i].next = (byte) (i + 1);
    sparks[maxExplosions - 1].next = -1;
    tailExplosion = -1;
    headExplosion = -1;
    freeExplosion = 0;
    // True only on level 1. Only then is a life taken and the loadout reset; later levels keep
    // firepower and bombs, but the plane is still placed again.
    resetPlane(game.levelNo == 1);
    airOnScreen = 0;
    groundOnScreen = 0;
    bombCooldown = 0;
  }

  /**
   * Reset pozice a parametru hracko letadla
   * 
   * @param newGame odebere zivot a nastavi vyzbroj podle obtiznosti
   */
  void resetPlane(boolean newGame) {
    // lives drops before the test, so a call with 0 lives ends the game and leaves lives at -1.
    if (newGame) {
      if (--lives < 0) {
        gameOverTimer = 1;
        // Puts the plane far outside the play area. updateLogic returns early while gameOverTimer
        // runs, so the plane stays there.
        worldY = worldX = -1000;
        game.canvas.menu.requestStage((byte) 100);
        return;
      }
      // The loadout follows the difficulty speed. With speed 1 this gives firepower 1, missileCap
      // 2 and 3 bombs.
      firepower = game.canvas.titleScreen.speed;
      missileCap = (short) (game.canvas.titleScreen.speed * 2);
      bombs = (byte) (game.canvas.titleScreen.speed + 2);
      spawnWave = 0;
    }
    GameScreen gs = game;
    game.touchY = -1;
    gs.touchX = -1;
    worldX = 1200;
    worldY = 3280;
    bossLevel = 2;
    driftX = driftY = 0;
    fireTick = missileTick = 0;
    // 100 starts the entry. updateLogic lifts the plane 20 units a frame while phase falls from 99
    // to 76, taking worldY from 3280 to 2800 over 24 frames, and then it blinks until phase
    // reaches 0.
    phase = 100;
    popupFrame = popupTimer = 0;
  }

  /**
   * Shodi bombu, animace, atd
   */
  void dropBomb() {
    // A bomb is refused with none left or during death frames 1 to 23. A bomb during the entry or
    // the blink countdown restarts that countdown at 70.
    if (bombs == 0 || phase > 0 && phase < 24)
      return;
    bombs--;
    // Removes every enemy shell before spawning the bomb's bullet.
    clearShells();
    phase = 70;
    Bullet.spawn(this, (byte) 10, (short) (-worldX),
        (short) (3200 - worldY), (byte) 0);
    bombCooldown = 30;
    if (game.canvas.titleScreen.vibrate == 1)
      game.canvas.display.vibrate(200);
  }

  /**
   * step records the last stage that finished. If any stage throws, the log shows where the frame
   * failed and the rest of that frame is skipped.
   */
  void updateFrame() {
    int step = 0;
    try {
      updateLogic();
      step = 1;

      stageScript.update();
      step = 2;

      // The link is saved before the update because Sprite.update may free the sprite or move it
      // to another list, which changes its next field.
      for (byte j = 0; j < 4; j++) {
        byte next = listHeads[drawOrder[j]];
        while (next != -1) {
          byte next1 = crates[next].next;
          Sprite.update(this, crates[next]);
          next = next1;
        }
      }
      step = 3;

      // Shadows are drawn only on even frames, so they flicker.
      if (game.frame % 2 == 0) {
        drawShadow();
        for (byte l = listHeads[0]; l != -1; l = crates[l].next) {
          if (crates[l].active) {
            Sprite.drawShadow(this, crates[l]);
          }
        }
      }
      step = 4;

      byte nextTargetSlot;
      for (byte targetSlot = headBullet; targetSlot != -1; targetSlot = nextTargetSlot) {
        nextTargetSlot = bullets[targetSlot].next;
        Bullet.move(this, bullets[targetSlot]);
      }
      step = 5;

      byte nextVehicleSlot;
      for (byte vehicleSlot = headMissile; vehicleSlot != -1; vehicleSlot = nextVehicleSlot) {
        nextVehicleSlot = items[vehicleSlot].next;
        Item.update(this, items[vehicleSlot]);
      }
      step = 6;

      // List 2 sprites with stage above 0 are drawn before the effects and the stage-0 pass, so
      // they end up beneath them.
      for (byte i = listHeads[2]; i != -1; i = crates[i].next) {
        if (crates[i].stage > 0 && crates[i].active) {
          Sprite.draw(this, crates[i]);
        }
      }
      step = 7;

      byte nextEffectSlot;
      // Kind-2 effects are handled here, beneath the stage-0 sprites. Kinds 0 and 1 are handled
      // after those sprites.
      for (byte effectSlot = headPickup; effectSlot != -1; effectSlot = nextEffectSlot) {
        nextEffectSlot = effects[effectSlot].next;
        if (effects[effectSlot].kind == 2)
          Food.update(this, effects[effectSlot]);
      }
      step = 8;

      for (byte i = 0; i < 3; i++) {
        for (byte j1 = listHeads[drawOrder[i]]; j1 != -1; j1 = crates[j1].next) {
          if (crates[j1].stage == 0 && crates[j1].active) {
            Sprite.draw(this, crates[j1]);
          }
        }
      }
      step = 9;

      byte nextEffectSlot2;
      for (byte effectSlot2 = headPickup; effectSlot2 != -1; effectSlot2 = nextEffectSlot2) {
        nextEffectSlot2 = effects[effectSlot2].next;
        if (effects[effectSlot2].kind < 2)
          Food.update(this, effects[effectSlot2]);
      }
      step = 10;

      // List 0 is drawn last among the sprites, so it sits on top of the other lists.
      for (byte j2 = listHeads[0]; j2 != -1; j2 = crates[j2].next) {
        if (crates[j2].active) {
          Sprite.draw(this, crates[j2]);
        }
      }
      step = 11;

      stageScript.reset();
      step = 12;

      // These draw loops read next after each call, so they rely on the draw calls leaving the
      // lists unchanged.
      for (byte k = headBullet; k != -1; k = bullets[k].next) {
        Bullet.draw(this, bullets[k]);
      }
      step = 13;

      for (byte l = headMissile; l != -1; l = items[l].next) {
        Item.draw(this, items[l]);
      }
      step = 14;

      byte nextShellSlot;
      for (byte shellSlot = headShell; shellSlot != -1; shellSlot = nextShellSlot) {
        nextShellSlot = shells[shellSlot].next;
        Motion.update(this, shells[shellSlot]);
      }
      step = 15;

      byte nextSparkSlot;
      for (byte sparkSlot = headExplosion; sparkSlot != -1; sparkSlot = nextSparkSlot) {
        nextSparkSlot = sparks[sparkSlot].next;
        SpriteNode.advance(this, sparks[sparkSlot]);
      }
      step = 16;

      drawPlayer();
      step = 17;

      drawHud();
      step = 18;
      // Shows a banner from playerImage while gameOverTimer runs. Otherwise it shows another
      // banner when worldY lies strictly between -5800 and -1200.
      if (gameOverTimer > 0) {
        SpriteRenderer.drawImageClip(game.graphics, playerImage, 0, 0, 72, 128, 97,
            24);
      } else if (worldY < -1200 && worldY > -5800) {
        SpriteRenderer.drawImageClip(game.graphics, playerImage, 0, 24, 82, 130, 77,
            19);
      }
      step = 19;
    } catch (Exception e) {
      // Logs the failed step and then the slot and kind of each item in the missile list.
      System.out.println("updateframe in gameplay error, fxxx=" + step + " countx="
          + missileCount);
      byte nextItemSlot;
      for (byte itemSlot = headMissile; itemSlot != -1; itemSlot = nextItemSlot) {
        nextItemSlot = items[itemSlot].next;
        System.out.print("" + itemSlot + ":" + items[itemSlot].kind + " ");
      }

      System.out.println("");
    }
  }

  /**
   * Returns early on game over, during the death sequence, during the entry lift and when exit is
   * requested. Only normal play reaches firing and item spawning.
   */
  void updateLogic() {
    // po konci hry ceka 200 framu a vrati se do menu
    if (gameOverTimer > 0) {
      gameOverTimer++;
      // The timer starts at 1 in resetPlane, so the menu comes back after 200 frames, when the
      // timer passes 200.
      if (gameOverTimer > 200) {
        game.canvas.titleScreen.submitScore(score);
        game.canvas.screen = 0;
        game.canvas.needsRefresh = false;
        game.canvas.menu.requestStage((byte) 0);
      }
      return;
    }

    if (bombRequested) {
      dropBomb();
      bombRequested = false;
    }

    if (bombCooldown > 0)
      bombCooldown--;

    if (phase > 0 && phase < 24) {
      phase++;
      if (game.canvas.titleScreen.vibrate == 1) {
        if (phase == 4) {
          game.canvas.display.vibrate(200);
        }
      }
      if (phase == 8) {
        // Firepower above the difficulty base is dropped as food kind 0 above the plane, and extra
        // bombs as kind 1 below it. bombs is then set to 0, and resetPlane(true) restores both at
        // phase 24.
        if (firepower > game.canvas.titleScreen.speed) {
          Food.spawn(this, (byte) 0, worldX,
              (short) (worldY - 40), (byte) GameMath.nextRandom(phase,
                  36));
        }
        if (bombs > game.canvas.titleScreen.speed + 2) {
          Food.spawn(this, (byte) 1, worldX,
              (short) (worldY + 30), (byte) GameMath.nextRandom(phase + 10, 36));
        }
        bombs = 0;
      }
      if (phase == 24)
        resetPlane(true);
      return;
    }
    // The countdown from 70 or 100 ends by jumping from 24 straight to 0. Values 25 to 75 still
    // allow drifting, but without the bounds check.
    if (phase > 24) {
      phase--;
      if (phase == 24)
        phase = 0;
      if (phase > 75) {
        worldY -= 20;
        return;
      }
    }

    // jinak se aktualizuje drift, tzn X a Y pohyb
    // start of moving calculation
    worldX += driftX;
    worldY += driftY;
    // Clamps only in normal play. For example, worldX 2300 becomes 2280.
    if (phase == 0 && !game.exitRequested) {
      if (worldX < 120)
        worldX = 120;
      else if (worldX > ((2280)))
        worldX = ((2280));
      if (worldY < 160)
        worldY = 160;
      else if (worldY > 3040)
        worldY = 3040;
    }
    // end of movinng calculation
    if (game.exitRequested)
      return;
    if (++fireTick == 5) {
      fireTick = 0;
      // Firepower 0 fires kind 1 and firepower 1 fires kind 0. Firepower 2 fires two kind-1
      // bullets with offsets 50 and -50. Firepower 3 to 5 fire a kind-0 bullet plus a side pair
      // tagged 2 and 1.
      if (firepower < 2) {
        Bullet.spawn(this, (byte) (1 - firepower),
            (short) 0, (short) -180, (byte) 0);
      } else if (firepower == 2) {
        Bullet.spawn(this, (byte) 1, (short) 50,
            (short) -180, (byte) 0);
        Bullet.spawn(this, (byte) 1, (short) -50,
            (short) -180, (byte) 0);
      } else if (firepower == 3) {
        Bullet.spawn(this, (byte) 0, (short) 0,
            (short) -180, (byte) 0);
        Bullet.spawn(this, (byte) 2, (short) 80,
            (short) -160, (byte) 2);
        Bullet.spawn(this, (byte) 2, (short) -80,
            (short) -160, (byte) 1);
      } else if (firepower == 4) {
        Bullet.spawn(this, (byte) 0, (short) 0,
            (short) -180, (byte) 0);
        Bullet.spawn(this, (byte) 1, (short) 80,
            (short) -160, (byte) 2);
        Bullet.spawn(this, (byte) 1, (short) -80,
            (short) -160, (byte) 1);
      } else if (firepower == 5) {
        Bullet.spawn(this, (byte) 0, (short) 0,
            (short) -180, (byte) 0);
        Bullet.spawn(this, (byte) 0, (short) 90,
            (short) -160, (byte) 2);
        Bullet.spawn(this, (byte) 0, (short) -90,
            (short) -160, (byte) 1);
      }
    }
    // spawnee itemy
    if (++missileTick % 5 == 0) {
      // missileTick reaches 5 and then 10, which resets it to 0, so items come every 5 frames,
      // alternating between x 120 and x -190.
      if (missileTick == 10)
        missileTick = 0;
      if (missileCount < missileCap) {
        missileCount++;
        Item.spawn(this, (byte) 0, missileTick == 0 ? -190 : 120, 100);
      }
    }
  }
}
