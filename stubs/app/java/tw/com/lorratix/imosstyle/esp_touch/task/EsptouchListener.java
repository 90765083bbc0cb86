// Small stand-in for the EspTouch task, written for this project: the callback
// the task uses to report each device answer as it arrives.
package tw.com.lorratix.imosstyle.esp_touch.task;

public interface EsptouchListener {
    /** Called once per new device answer, on the task's (background) thread. */
    void onEsptouchResultAdded(EsptouchResult result);
}
