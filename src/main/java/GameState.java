/**
 * Holds one game's settings and progress as public fields that other code reads and writes
 * directly. The constructor zeroes everything and reads the two mute settings from app properties;
 * each is true only when the property exists and reads as true. reset always sets state to 6. With
 * full set, reset also clears progress, sets countdown to 30 and zeroes the 164 slots, but leaves
 * the mute settings, stars, coins, combo and highScore as they were. addReward adds 50 or 1000 to
 * countdown for rewards 0 and 1, and 20 to bonus for reward 2. Rewards 4 to 9 set bonus to 100 and
 * set all ten flags, and any other value does nothing.
 */
public final class GameState {
   public boolean muteSound;
   public boolean muteVibrate;
   public String playerName;
   public int state;
   public int countdown;
   public int lives;
   public int score;
   public int level;
   public int bonus;
   public boolean flagA;
   public boolean flagB;
   public boolean flagC;
   public int stars;
   public int coins;
   public int combo;
   public int highScore;
   public boolean flagD;
   public boolean flagE;
   public boolean flagF;
   public boolean flagG;
   public boolean flagH;
   public boolean flagI;
   public boolean flagJ;
   public byte[] slots;
   public int wasteShown;
   public int boardScore;
   public byte markA;
   public byte markB;
   public byte markC;
   public int tick;
   public boolean paused;

   public GameState() {
      this.slots = new byte[164];
      MainCanvas canvas = MainCanvas.getInstance();
      this.muteSound = MainCanvas.hasAppProperty("defaultMuteSound") && canvas.getBoolProperty("defaultMuteSound");
      this.muteVibrate = MainCanvas.hasAppProperty("defaultMuteVibrate") && canvas.getBoolProperty("defaultMuteVibrate");
      this.playerName = "";
      this.state = 0;
      this.countdown = 0;
      this.lives = 0;
      this.score = 0;
      this.level = 0;
      this.bonus = 0;
      this.flagA = false;
      this.flagB = false;
      this.flagC = false;
      this.stars = 0;
      this.coins = 0;
      this.combo = 0;
      this.highScore = 0;
      this.flagD = false;
      this.flagE = false;
      this.flagF = false;
      this.flagG = false;
      this.flagH = false;
      this.flagI = false;
      this.flagJ = false;
      this.boardScore = 0;

      for(int i = 0; i < 164; ++i) {
         this.slots[i] = 0;
      }

      this.markA = 0;
      this.markB = 0;
      this.markC = 0;
      this.tick = 0;
      this.paused = false;
   }

   public final void reset(boolean full) {
      this.state = 6;
      if(full) {
         this.playerName = "";
         this.countdown = 30;
         this.lives = 0;
         this.score = 0;
         this.level = 0;
         this.bonus = 0;
         this.flagA = false;
         this.flagB = false;
         this.flagC = false;
         this.flagD = false;
         this.flagE = false;
         this.flagF = false;
         this.flagG = false;
         this.flagH = false;
         this.flagI = false;
         this.flagJ = false;
         this.boardScore = 0;
         this.wasteShown = 0;

         for(int i = 0; i < 164; ++i) {
            this.slots[i] = 0;
         }

         this.markA = 0;
         this.markB = 0;
         this.markC = 0;
         this.tick = 0;
         this.paused = false;
      }

   }

   public final void addReward(int reward) {
      switch(reward) {
      case 0:
         this.countdown += 50;
         return;
      case 1:
         this.countdown += 1000;
         return;
      case 2:
         this.bonus += 20;
         return;
      case 3:
      default:
         return;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         this.bonus = 100;
         this.flagA = true;
         this.flagB = true;
         this.flagC = true;
         this.flagD = true;
         this.flagE = true;
         this.flagF = true;
         this.flagG = true;
         this.flagH = true;
         this.flagI = true;
         this.flagJ = true;
      }
   }
}
