/*
 * The receiver is a percent of base: 12.5f.pct(200) = 25; pct truncates, pctFloat keeps the
 * fraction.
 */
package look.ui

fun Float.pct(base: Int) = (base * this / 100f).toInt()
fun Float.pctFloat(base: Int) = base * this / 100f
