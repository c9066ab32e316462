/*
 * Loads one image frame for drawing, and separately reads a binary resource through a 1024-byte
 * page buffer. For images, loadImage first asks MainCanvas.applyRegion to handle the name. Only
 * when that returns false is the whole file loaded and passed to setFrame, which clips the frame
 * to a region; draw then picks a plain draw or a region draw. For data, openStream must run before
 * readShort or readString. Those reads share bufferPage, bufferPos and streamLength, which track
 * the read position and stop at the resource's length.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
   public Image image = null;
   public String imageName = null;
   public short transform;
   public short srcX = 0;
   public short srcY = 0;
   public short width = 0;
   public short height = 0;
   public DataInputStream stream;
   public byte[] buffer = null;
   /**
    * Number of pages read from the stream so far; a read at bufferPos in that page is at byte
    * (bufferPage - 1) * 1024 + bufferPos of the resource.
    */
   public byte bufferPage = 0;
   public short bufferPos;
   /**
    * Length reported by available() when the stream opened; -1 while no stream is open.
    */
   public int streamLength = -1;

   /**
    * Only records the name used by play; it always returns true.
    */
   public final boolean setSource(String name) {
      this.imageName = name;
      return true;
   }

   public final void play() {
      MainCanvas.playSound(this.imageName);
   }

   public final boolean loadImage(String name, int flags) {
      return this.loadFrom(name, flags, null, null);
   }

   public final boolean loadImage(String name) {
      return this.loadFrom(name, 0, null, null);
   }

   /**
    * If applyRegion returns false, the image is loaded from file and the whole image becomes the
    * frame. An IOException reports failure rather than throwing.
    */
   private boolean loadFrom(String name, int flags, int[] unusedA, int[] unusedB) {
      try {
         MidiTask region = new MidiTask();
         this.imageName = name;
         if(!MainCanvas.getInstance().applyRegion(this, name, flags)) {
            // region gets its width and height from loadImageFile, so the frame covers the whole
            // loaded image.
            this.setFrame(loadImageFile(name, region), region.x, region.y, region.width, region.height, flags);
         }

         return true;
      } catch (IOException error) {
         return false;
      }
   }

   public final boolean isLoaded() {
      return this.image != null;
   }

   /**
    * transform is left unchanged, so a later setFrame or draw still sees the old value until
    * setFrame overwrites it.
    */
   public final void reset() {
      this.image = null;
      this.imageName = null;
      this.height = this.width = 0;
      this.srcY = this.srcX = 0;
   }

   public final void draw(Graphics g, int x, int y, int anchor) {
      // A region draw is needed whenever the frame is only part of the image or any transform bits
      // are set; otherwise the whole image is drawn as is.
      if(this.isTransformed() || this.transform != 0) {
         MainCanvas.drawRegion(g, this.image, this.srcX, this.srcY, this.width, this.height, this.transform, x, y, anchor);
      } else {
         g.drawImage(this.image, x, y, anchor);
      }

   }

   public final int getRotatedWidth() {
      // When transform has bit 8 or bit 32 set, width and height swap; getRotatedHeight below uses
      // the same test.
      return !MainCanvas.hasFlag(this.transform, 8) && !MainCanvas.hasFlag(this.transform, 32)?this.width:this.height;
   }

   public final int getRotatedHeight() {
      return !MainCanvas.hasFlag(this.transform, 8) && !MainCanvas.hasFlag(this.transform, 32)?this.height:this.width;
   }

   public final boolean openStream(String name) {
      this.closeStream();

      try {
         InputStream input;
         // The leading slash makes the name relative to the root of the application's resources; a
         // missing resource reports false.
         if((input = this.getClass().getResourceAsStream("/" + name)) == null) {
            throw new Exception(name + " Not Found");
         } else {
            this.streamLength = input.available();
            this.stream = new DataInputStream(input);
            return true;
         }
      } catch (Exception error) {
         return false;
      }
   }

   private void closeStream() {
      this.stream = null;
      this.buffer = null;
      this.bufferPage = 0;
      this.streamLength = -1;
      // A position of 1024 marks the page as used up, so the next readByte loads a fresh page
      // first.
      this.bufferPos = 1024;
   }

   // Reads a little-endian 16-bit value.
   public final short readShort() {
      // Bytes 0x34 then 0x12 give 0x1234.
      int low = this.readUnsignedByte();
      int high = this.readUnsignedByte();
      return (short)(high << 8 | low);
   }

   public final void readString(MidiTask target) {
      try {
         target.title = "";
         StringBuffer text = new StringBuffer();

         int value;
         // Stops at a zero byte or at end of data (where readUnsignedByte gives -1); each byte
         // becomes one char, with no multi-byte decoding.
         while((value = this.readUnsignedByte()) > 0) {
            text.append((char)value);
         }

         target.title = text.toString();
      } catch (Exception error) {
         ;
      }
   }

   private boolean isEndOfData() {
      // With streamLength 1500, after the second page has loaded and 476 bytes of it have been
      // read, the position is 1024 + 476 = 1500 and reading stops.
      return (this.bufferPage - 1) * 1024 + this.bufferPos >= this.streamLength;
   }

   public Sprite() {
      this.bufferPos = 1024;
   }

   private boolean isTransformed() {
      return this.srcX != 0 || this.srcY != 0 || this.width != this.image.getWidth() || this.height != this.image.getHeight();
   }

   public final void setFrame(Image source, int x, int y, int w, int h, int flags) {
      this.transform = (short)flags;
      // The region must lie inside the source: a 100-wide source takes x = 10 with w = 20 but
      // rejects x = 90 with w = 20, because 110 > 100. On rejection only transform changes.
      if(x >= 0 && x <= source.getWidth() && y >= 0 && y <= source.getHeight() && w > 0 && x + w <= source.getWidth() && h > 0 && y + h <= source.getHeight()) {
         this.image = source;
         this.srcX = (short)x;
         this.srcY = (short)y;
         this.width = (short)w;
         this.height = (short)h;
         // Bit 1 copies the region into its own image, so the frame then starts at 0, 0 of that
         // copy.
         if(MainCanvas.hasFlag(this.transform, 1)) {
            this.image = Image.createImage(this.width, this.height);
            this.image.getGraphics().drawImage(source, -x, -y, Graphics.TOP | Graphics.LEFT);
            this.srcX = this.srcY = 0;
         }
      }

   }

   private static Image loadImageFile(String name, MidiTask size) throws IOException {
      Image image = null;
      int separatorIndex;
      if((separatorIndex = name.indexOf('=')) == -1) {
         image = SMApp.getInstance().loadImage(name);
         size.width = image.getWidth();
         size.height = image.getHeight();
      } else {
         MainCanvas.assertTrue(false, "DISABLED FEATURE");
      }

      return image;
   }

   private int readByte() {
      if(this.buffer == null) {
         this.buffer = new byte[1024];
      }

      if(this.bufferPos >= 1024) {
         try {
            this.bufferPos = 0;
            ++this.bufferPage;
            this.stream.readFully(this.buffer, 0, 1024);
         } catch (IOException error) {
            ;
         }
      }

      return this.buffer[this.bufferPos++];
   }

   private int readUnsignedByte() {
      // The end check comes before readByte, so no page is loaded past the resource's length.
      return this.isEndOfData()?-1:this.readByte() & 255;
   }
}
