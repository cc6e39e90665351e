/**
 * Loops forever, every 50 ms repainting the menu or game canvas when it is the displayable on
 * screen, and nothing otherwise; any exception is printed and the loop continues.
 */
final class RepaintThread  extends Thread {
  private H2O_M2 midlet;

    RepaintThread(H2O_M2 midlet) {
      this.midlet = midlet;
     }

    public final void run() {
      while ( true ) {
        try {
          if (midlet.display.getCurrent() == midlet.menuCanvas)
           midlet.menuCanvas.repaint();
          else if (midlet.display.getCurrent() == midlet.gameCanvas)
           midlet.gameCanvas.repaint();
          Thread.sleep( 50 );
        }
        catch ( Exception ex ) {
            System.out.println("Exception caught "+ex);
        }
      }
  }
}
