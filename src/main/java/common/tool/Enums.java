/*
 * Lists the three languages that pick dialog string resources in Tools.
 */
package common.tool;

public class Enums {
    public enum LANGUAGE{
        Chinese,
        English,
        Japanese
    }
}
