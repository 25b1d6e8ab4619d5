package as.arc.aicontrol.com;

/**
 * The favourite servers kept by the application (Global.favorite).
 */
public class Favorite {
}
