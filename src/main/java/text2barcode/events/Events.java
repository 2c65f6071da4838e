/*
 * Routes application events through one EventManager channel named by KEY, as register/notify
 * pairs that share a private string constant for each event. A register method attaches an
 * OnMessage listener to an event name, and the matching notify method sends a payload under that
 * same name. Several notify methods record the message before sending it. Service start and stop,
 * log, success and error write a T2bLog entry, and app errors go to Log.e. Plain app messages,
 * template updates and main-frame updates are only sent.
 */
package text2barcode.events;

import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;

import text2barcode.models.T2bLog;
import text2barcode.service.FileWatcherError;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

public final class Events {

  /**
   * Every method here looks up the EventManager by this name on each call, so listeners and
   * senders meet only through it.
   */
  public static final String KEY = "events";

  public Events() {
  }

  public static void registerServicesStarted(OnMessage<Boolean> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnServicesStarted, o);
  }

  public static void notifyServicesStarted(Boolean m) {
    // The LOG entry with the localized text is written before the send, whether or not any
    // listener is registered.
    T2bLog.create(T2bLog.LOG, Lang.get("service.watch.started"));
    EventManager em = EventManager.get(KEY);
    em.send(OnServicesStarted, m);
  }

  public static void registerServicesStoped(OnMessage<Boolean> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnServicesStoped, o);
  }

  public static void notifyServicesStoped(Boolean m) {
    T2bLog.create(T2bLog.LOG, Lang.get("service.watch.stopped"));
    EventManager em = EventManager.get(KEY);
    em.send(OnServicesStoped, m);
  }

  public static void registerAppMessage(OnMessage<String> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnAppMessage, o);
  }

  public static void notifyAppMessage(String m) {
    EventManager em = EventManager.get(KEY);
    em.send(OnAppMessage, m);
  }

  public static void registerAppMessageError(OnMessage<String> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnAppMessageError, o);
  }

  public static void notifyAppMessageError(String m) {
    // App errors go to Log.e instead of a T2bLog record, unlike notifyLog, notifySuccess and
    // notifyError.
    Log.e(m);
    EventManager em = EventManager.get(KEY);
    em.send(OnAppMessageError, m);
  }

  public static void registerLog(OnMessage<String> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnLog, o);
  }

  public static void notifyLog(String m) {
    T2bLog.create(T2bLog.LOG, m);
    EventManager em = EventManager.get(KEY);
    em.send(OnLog, m);
  }

  public static void registerSuccess(OnMessage<String> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnSuccess, o);
  }

  public static void notifySuccess(String m) {
    T2bLog.create(T2bLog.SUCCESS, m);
    EventManager em = EventManager.get(KEY);
    em.send(OnSuccess, m);
  }

  public static void registerError(OnMessage<FileWatcherError> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnError, o);
  }

  public static void notifyError(FileWatcherError m) {
    // m must be non-null because getMessage is called first; the stored ERROR entry keeps only the
    // message text, while listeners receive the whole FileWatcherError.
    T2bLog.create(T2bLog.ERROR, m.getMessage());
    EventManager em = EventManager.get(KEY);
    em.send(OnError, m);
  }

  @Deprecated
  public static void registerTemplateUpdate(OnMessage<Void> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnTemplateUpdate, o);
  }

  @Deprecated
  public static void notifyTemplateUpdate() {
    EventManager em = EventManager.get(KEY);
    // The payload is null, matching the Void listener type.
    em.send(OnTemplateUpdate, null);
  }

  /**
   * Each register method and its notify counterpart must use the same constant, or listeners never
   * receive those messages.
   */
  private static final String OnServicesStarted = "onServicesStarted";
  private static final String OnServicesStoped = "onServicesStoped";
  private static final String OnAppMessage = "onAppMessage";
  private static final String OnAppMessageError = "onAppMessageError";
  private static final String OnLog = "onLog";
  private static final String OnSuccess = "onSuccess";
  private static final String OnError = "onError";
  private static final String OnTemplateUpdate = "onTemplateUpdate";

  //MainFrame Events
  public static void registerMainFrameUpdate(OnMessage<Void> o) {
    EventManager em = EventManager.get(KEY);
    em.on(OnMainFrameUpdate, o);
  }

  public static void notifyMainFrameUpdate() {
    EventManager em = EventManager.get(KEY);
    em.send(OnMainFrameUpdate, null);
  }

  private static final String OnMainFrameUpdate = "onMainFrameUpdate";
}
