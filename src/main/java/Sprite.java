import javax.microedition.lcdui.Graphics;

public final class Sprite  {
    BubbleCanvas canvas;
    int startX, startY,type;
    byte imageIndex;

    int currentFrame;
    boolean active;
    int animate;
    int orizontalMove;
    boolean moved=false;
    boolean flip;
    int offsetX,offsetY,imgwhichframe;

    Sprite( int startX, int startY, byte imageIndex, int type , BubbleCanvas canvas   ) {
    this.canvas = canvas;
    this.startX = startX;
    this.startY = startY;
    this.imageIndex = imageIndex;
    this.type=type;

    if((this.type==1) ||(this.type==3)||(this.type==4)){

    animate=1;
    orizontalMove = this.startX;
    moved        = false;
    flip         = false;
    }
    else if(this.type==2)
    animate=1;

}

 // draws the selected frame of the sprite image, clipped to its size
 public final void paint( Graphics g ) {
 g.setClip( startX+offsetX,
            startY+offsetY,
            canvas.clipRects[imgwhichframe][3],
            canvas.clipRects[imgwhichframe][4]
          );

g.drawImage( canvas.images[ imageIndex-1 ], startX+offsetX-canvas.clipRects[imgwhichframe][1],
    startY+offsetY-canvas.clipRects[imgwhichframe][2] , 20 );
   g.setClip( 0,0,canvas.CANVAS_WIDTH,canvas.CANVAS_HEIGHT);

}
}
