/**
 * Maps a cell's type to a sprite index and a pixel position, shifting some types so their sprite
 * sits correctly in the cell. loadSprites must fill the shared sprites table before any draw.
 */
public class Tile {

  public static PixelImage sprites[];
  int type;
  int pixelX;
  int pixelY;

  public Tile(byte type, int tileX, int tileY) {
    // Door types 18 to 26 stop here, which leaves type 0 at pixel position 0, 0. Keys 30 to 32 and
    // types 28 and 29 are remapped to sprites 27, 25 and 26.
    if(type > 17 && type <= 26) return;
    this.type = type;
    pixelX = Board.tilePixels * tileX;
    pixelY = Board.tilePixels * tileY;

    if(type >= 1 && type <= 7 || type >= 11 && type <= 17)
    {
      pixelY -= 3;
    } else if(type == 8) {
      pixelY -= 5;
    } else if(type >= 30 && type <= 32) {
      pixelX += 7;
      pixelY += 4;
      this.type = 27;
    } else if(type == 29) {
      this.type = 26;
      pixelY -= 30;
    } else if(type == 28) {
      this.type = 25;
      pixelY -= 15;
    }
  }


  public void draw() {
    sprites[type].draw(pixelX - Screen.cameraX, pixelY - Screen.cameraY);
  }


  public static void loadSprites() {
    String spriteIds[] = {
      "12", "01", "02", "03", "04", "05", "06", "09", "14", "15", 
      "15", "13", "11", "08", "07", "16", "04", "16", "28", "30", 
      "29", "25", "27", "26", "18", "18", "17", "52"
    };

    sprites = new PixelImage[spriteIds.length];
    // Entries 10 and 25 reuse the sprite before them, so their duplicated ids are loaded only
    // once.
    for(int i = 0; i < spriteIds.length; i++) {
      // entries 10 and 25 reuse the sprite before them
      if(i == 10 || i == 25) {
        sprites[i] = sprites[i - 1];
      } else {
        sprites[i] = new PixelImage(spriteIds[i]);
      }
    }
  }
}
