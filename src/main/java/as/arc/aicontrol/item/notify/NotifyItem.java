package as.arc.aicontrol.item.notify;

/**
 * A notification kept in Global.notifyList.
 */
public class NotifyItem {
}
