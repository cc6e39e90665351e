/*
 * A positioned animation frame drawn from one of the canvas's roll images. paint clips to the
 * width and height in row animIndex of canvas.rollClipRects, draws the image shifted by that row's
 * source offsets so only the frame shows, then resets the clip to the canvas size. imageIndex is
 * 1-based into canvas.rollImages.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite  {
    BubbleCanvas canvas;
    int startX, startY,type;
    byte imageIndex;

    int frame;
    boolean finished;
    int animState;
    int originX;
    boolean landed=false;
    boolean hitShooter;
    int offsetX,offsetY,animIndex;

    Sprite( int startX, int startY, byte imageIndex, int type , BubbleCanvas canvas   ) {
    this.canvas = canvas;
    this.startX = startX;
    this.startY = startY;
    this.imageIndex = imageIndex;
    this.type=type;

    if((this.type==1) ||(this.type==3)||(this.type==4)){

    animState=1;
    originX = this.startX;
    landed        = false;
    hitShooter         = false;
    }
    else if(this.type==2)
    animState=1;

}

 // draws the selected frame of the sprite image, clipped to its size
 public final void paint( Graphics g ) {
 g.setClip( startX+offsetX,
            startY+offsetY,
            canvas.rollClipRects[animIndex][3],
            canvas.rollClipRects[animIndex][4]
          );

g.drawImage( canvas.rollImages[ imageIndex-1 ], startX+offsetX-canvas.rollClipRects[animIndex][1],
    startY+offsetY-canvas.rollClipRects[animIndex][2] , 20 );
   g.setClip( 0,0,canvas.screenWidth,canvas.screenHeight);

}
}
