package app.menu3;

/**
 * Empty base type for this package's menus.
 */
abstract class MenuBase {
}
