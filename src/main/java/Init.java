import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Точка входа MIDlet: создание окна и вывод его на экран.
 */
public class Init extends MIDlet {

    /** Окно, посредством которого реализуется взаимодействие с пользователем. */
    private SlotGameCanvas instance;


    
    /**
     * Создание окна или вывод окна на экран.
     */
    public void startApp() {
        if (instance == null) {
            instance = new SlotGameCanvas(this);
        } else {
            SlotGameCanvas.busy = false;
            SlotGameCanvas.needsFullRepaint = true;
            Display.getDisplay(this).setCurrent(instance);
        }
    }
    

    /**
     * Приостановка приложения.
     */
    public void pauseApp() {
        if (instance != null) {
            SlotGameCanvas.busy = true;
        }
    }


    /**
     * Удаление окна и выход из MIDlet.
     */
    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
