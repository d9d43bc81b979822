/*
 * Formats and colours the cells of a stock list for two row models, `OldPortFolio` and
 * `AHStockQuote`, picking the field to show from a sort-key string such as "percent" or
 * "market_capital". The text methods map each key to a field and send it through private helpers.
 * Those helpers print "--" for missing values, fixed two-decimal percents, or numbers scaled to
 * Chinese units through `formatNumber`. The colour methods take the same keys and use
 * `StockColorHelper` to pick a rise or fall colour for signed fields, and the neutral colour for
 * everything else. Text and colour are set by separate calls with the same key, and the companion
 * object keeps no state between them.
 */
package com.sollenex.android.stock.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.DateUtils
import com.sollenex.android.base.util.FloatRounder
import com.sollenex.android.stock.model.AHStockQuote
import com.sollenex.android.stock.model.OldPortFolio
import com.sollenex.color.StockColorHelper
import com.sollenex.common.StockTypeUtils
import java.text.DecimalFormat
import java.text.NumberFormat
import kotlin.math.abs

class StockPortfolioTextFormatter {
    companion object {
        /**
         * An unknown key, such as "report_year", matches no branch here and leaves the old text on
         * the view, whereas `setPortfolioColor` still resets it to neutral.
         */
        fun setPortfolioText(view: TextView?, bean: OldPortFolio, orderBy: String) {
            // The `!is` check also rejects null, and it smart-casts `view` to non-null for every
            // branch below.
            if (view !is TextView) {
                return
            }
            when (orderBy) {
                "value" -> view.text = "${bean.hotValue.toInt()}"
                "current" -> view.text = StockTypeUtils.formatPrice(bean.tickSize, bean.current)
                "percent" -> setSignedPercentText(view, bean.percentage)
                "pe_ttm" -> setAmountText(view, bean.pe_ttm)
                "pb_ttm" -> setAmountText(view, bean.pbTtm)
                "market_capital" -> setNumberText(view, bean.marketCapital)
                "total_shares" -> setNumberText(view, bean.totalShares)
                "float_shares" -> setNumberText(view, bean.floatShares)
                "float_market_capital" -> setNumberText(view, bean.floatMarketCapital)
                "volume" -> setVolumeText(view, bean)
                "turnover_rate" -> setPercentText(view, bean.turnoverRate, false)
                "amplitude" -> setPercentText(view, bean.amplitude, false)
                "amount" -> setNumberText(view, bean.amount)
                "dividend_yield" -> setPercentText(view, bean.dividendYield, false)
                "pb" -> setAmountText(view, bean.pb)
                "ps" -> setAmountText(view, bean.ps)
                "pcf" -> setAmountText(view, bean.pcf)
                "total_percent" -> setSignedPercentText(view, bean.totalPercent)
                "roe_ttm" -> setPercentText(view, bean.roeTtm, false)
                "net_profit_cagr" -> setSignedPercentText(view, bean.netProfitCagr)
                "issue_date_ts" -> view.text = DateUtils.format(bean.issue_date_ts, "yyyy-MM-dd")
                "income_cagr" -> setSignedPercentText(view, bean.incomeCagr)
                "percent5m" -> setSignedPercentText(view, bean.percent5m)
                "followers" -> view.text = formatCompactNumber(bean.followers)
                "main_net_inflows" -> setNumberText(view, bean.mainNetInflows)
                "first_percent" -> setSignedPercentText(view, bean.firstPercent)
                "current_year_percent" -> setSignedPercentText(view, bean.currentYearPercent)
                "volume_ratio" -> setAmountText(view, bean.volumeRatio)
            }
        }

        /**
         * Cuts a decimal string to two places without rounding, then pads it with zeros, so
         * "12.345" gives "12.34", "7.5" gives "7.50" and "8" gives "8.00"; a null or empty input
         * gives "--".
         */
        private fun setTwoDecimalText(view: TextView, priceText: String?) {
            if (TextUtils.isEmpty(priceText)) {
                view.text = "--"
                return
            }
            var price = ""
            var n = 0
            // The `!!` cannot fail, because null was already caught by `TextUtils.isEmpty` above.
            val price_array = priceText!!.split(".")
            //取两位小数，不进位
            if (price_array.size >= 2) {
                if (price_array[1].length >= 2) {
                    price += (price_array[0] + "." + price_array[1].substring(0, 2))
                    n = 0
                } else {
                    price += price_array[0] + "." + price_array[1]
                    // `n` counts the zeros still needed to reach two decimals; for "7.5" it is 2 -
                    // 1 = 1.
                    n = 2 - price_array[1].length
                }
            } else {
                price += price_array[0] + "."
                n = 2
            }
            var i = 0
            while (i < n) {
                price += "0"
                ++i
            }
            view.text = price
        }

        /**
         * Colours by the sign of a field. "current" follows the sign of `percentage` and "value"
         * the sign of `increment`. The explicit neutral list and the `else` branch give the same
         * result, so any key not matched above ends up neutral.
         */
        fun setPortfolioColor(view: TextView?, stockColor: StockColorHelper, bean: OldPortFolio, orderBy: String) {
            if (view !is TextView) {
                return
            }
            when (orderBy) {
                "percent" -> view.setTextColor(stockColor.getColor(bean.percentage))
                "percent5m" -> view.setTextColor(stockColor.getColor(bean.percent5m))
                "main_net_inflows" -> view.setTextColor(stockColor.getColor(bean.mainNetInflows))
                "total_percent" -> view.setTextColor(stockColor.getColor(bean.totalPercent))
                "first_percent" -> view.setTextColor(stockColor.getColor(bean.firstPercent))
                "current" -> view.setTextColor(stockColor.getColor(bean.percentage))
                "value" -> view.setTextColor(stockColor.getColor(bean.increment))
                "net_profit_cagr" -> view.setTextColor(stockColor.getColor(bean.netProfitCagr))
                "volume_ratio" -> if (bean.volumeRatio == 0.0) {
                    // A ratio of exactly 0 is shown as "--" by `setAmountText`, and here it gets
                    // the neutral colour.
                    view.setTextColor(stockColor.neutralColor)
                } else {
                    // The ratio is measured against 1, so 1.3 is coloured as +0.3 (rising) and 0.8
                    // as -0.2 (falling).
                    view.setTextColor(stockColor.getColor(bean.volumeRatio - 1))
                }
                "income_cagr" -> view.setTextColor(stockColor.getColor(bean.incomeCagr))
                "current_year_percent" -> view.setTextColor(stockColor.getColor(bean.currentYearPercent))
                "pb_ttm", "pe_ttm", "market_capital", "total_shares", "float_shares", "float_market_capital", "volume", "turnover_rate", "amplitude", "amount", "dividend_yield", "pb", "ps", "pcf", "roe_ttm", "issue_date_ts", "followers", "report_year" -> view.setTextColor(stockColor.neutralColor)
                else -> view.setTextColor(stockColor.neutralColor)
            }
        }

        /**
         * Same key mapping as `setPortfolioText`, but for `AHStockQuote` and with fewer keys; the
         * view is non-null here, so there is no guard.
         */
        fun setAhQuoteText(textView: TextView, bean: AHStockQuote, orderBy: String) {
            // "premium" is coloured in setAhQuoteTextColor but has no text case, so its text is left
            // unchanged.
            when (orderBy) {
                "dividend_yield" -> setPercentText(textView, bean.dividendYield, false)
                "turnover_rate" -> setPercentText(textView, bean.turnoverRate, false)
                "amplitude" -> setPercentText(textView, bean.amplitude, false)
                "volume" -> setNumberText(textView, bean.volume)
                "amount" -> setNumberText(textView, bean.amount)
                "market_capital" -> setNumberText(textView, bean.marketCapital)
                "float_shares" -> setNumberText(textView, bean.floatShares)
                "total_shares" -> setNumberText(textView, bean.totalShares)
                "main_net_inflows" -> setNumberText(textView, bean.mainNetInflows)
                "volume_ratio" -> setAmountText(textView, bean.volumeRatio)
                "pe_ttm" -> setAmountText(textView, bean.peTtm)
                "pb" -> setAmountText(textView, bean.pb)
                "percent5m" -> setSignedPercentText(textView, bean.percent5m)
                "current_year_percent" -> setSignedPercentText(textView, bean.currentYearPercent)
                "followers" -> textView.text = StockPortfolioTextFormatter.formatCompactNumber(bean.followers)
            }
        }

        /**
         * Only four keys are coloured by sign, and they go through `setValueColor` so that a null
         * field still gets a colour; every other key is set to neutral.
         */
        fun setAhQuoteTextColor(
            textView: TextView,
            stockColor: StockColorHelper,
            bean: AHStockQuote,
            orderBy: String
        ) {
            when (orderBy) {
                "percent5m" -> setValueColor(textView, stockColor, bean.percent5m)
                "current_year_percent" -> setValueColor(textView, stockColor, bean.currentYearPercent)
                "main_net_inflows" -> setValueColor(textView, stockColor, bean.mainNetInflows)
                "premium" -> setValueColor(textView, stockColor, bean.premium)
                else -> textView.setTextColor(stockColor.neutralColor)
            }
        }

        /**
         * Routes a null value to the neutral colour instead of passing it to `getColor`.
         */
        private fun setValueColor(view: TextView, stockColor: StockColorHelper, value: Double?) {
            if (value == null) {
                view.setTextColor(stockColor.neutralColor)
            } else {
                view.setTextColor(stockColor.getColor(value))
            }
        }

        private fun setVolumeText(view: TextView, bean: OldPortFolio) {
            // If `bean.type` cannot be parsed as an Int, the exception is swallowed and `type`
            // stays 11.
            var type = 11
            try {
                type = bean.type.toInt()
            } catch (e: Exception) {
            }

            // Index volumes are shown as is, other types in lots
            if (StockTypeUtils.isIndexType(type)) {
                setNumberText(view, bean.getVolume())
            } else {
                // For example, a volume of 250000 with a `lotSize` of 100 is shown as "2500".
                setNumberText(view, bean.getVolume() / bean.lotSize)
            }
        }

        /**
         * Null gives "--"; any other value, including 0, goes through `formatNumber` with at most
         * two decimals, so 0 prints as "0".
         */
        private fun setNumberText(view: TextView, float: Number?) {
            if (float == null) {
                view.text = "--"
            } else {
                view.text = formatNumber(float, 2)
            }
        }

        /**
         * Both null and exactly 0.0 print "--"; only non-zero values reach `FloatRounder`.
         */
        private fun setAmountText(view: TextView, float: Double?) {
            if (float == null) {
                view.text = "--"
            } else if (float == 0.0) {
                view.text = "--"
            } else {
                view.text = FloatRounder.format(float)
            }
        }

        private fun setSignedPercentText(view: TextView, float: Double?) {
            setPercentText(view, float, true)
        }

        /**
         * The plus sign is only added when `showPlusSign` is true and the value is non-zero: 0.0
         * gives "0.00%", 1.234 gives "+1.23%", and -1.234 gives "-1.23%" in either mode.
         * `String.format` uses the default locale, so the decimal mark can differ.
         */
        private fun setPercentText(view: TextView, float: Double?, showPlusSign: Boolean) {
            if (float == null) {
                view.text = "--"
            } else if (float == 0.0 || !showPlusSign) {
                view.text = String.format("%.2f%%", float)
            } else {
                view.text = String.format("%+.2f%%", float)
            }
        }

        /**
         * `isRed` picks which drawable pair means up and which means down; zero always gets
         * `stock_smooth`, and a null view is skipped through the safe calls.
         */
        fun setTrendIcon(view: ImageView?, value: Int, isRed: Boolean) {
            if (isRed) {
                if (value > 0) {
                    view?.setImageResource(R.drawable.stock_red_up)
                } else if (value < 0) {
                    view?.setImageResource(R.drawable.stock_green_down)
                } else {
                    view?.setImageResource(R.drawable.stock_smooth)
                }
            } else {
                if (value > 0) {
                    view?.setImageResource(R.drawable.stock_green_up)
                } else if (value < 0) {
                    view?.setImageResource(R.drawable.stock_red_down)
                } else {
                    view?.setImageResource(R.drawable.stock_smooth)
                }
            }
        }

        /**
         * Always uses exactly two decimals once the number is scaled, so 123456 becomes "12.35万"
         * and 250000000 becomes "2.50亿". The default `DecimalFormat` pattern also groups digits,
         * so a large scaled value can contain separators.
         */
        fun formatCompactNumber(number: Long): String {
            val df = DecimalFormat()
            df.maximumFractionDigits = 2
            df.minimumFractionDigits = 2
            // Values below 10000, including every negative value, are returned as plain digits
            // with no unit.
            if (number < 10000) {
                return number.toString()
            } else if (number >= 100000000) {
                // The division is done in `Float`, so very large counts can lose precision before
                // the two-decimal formatting.
                return df.format(number / 100000000f) + "亿"
            } else {
                return df.format(number / 10000f) + "万"
            }
        }

        /**
         * Scales a value to 万 (10^4), 亿 (10^8) or 万亿 (10^12), uses at most `maximumFractionDigits`
         * decimals and drops trailing zeros. For example, 15000 gives "1.5万", 123456789 gives
         * "1.23亿", and -25000 gives "-2.5万", because the thresholds are checked on `abs(value)`.
         */
        fun formatNumber(number: Number, maximumFractionDigits: Int): String {

            val value = number.toDouble()
            val format = NumberFormat.getInstance()
            format.maximumFractionDigits = maximumFractionDigits
            format.minimumFractionDigits = 0
            // Grouping is off, so 5000 stays "5000" rather than "5,000".
            format.isGroupingUsed = false

            var output = when {
                // The branches run from the largest unit down, and each test is a strict `>`, so
                // exactly 10000 stays "10000" rather than becoming "1万".
                abs(value) > 1000000000000.0 -> {
                    format.format(value / 1000000000000) + "万亿"
                }
                abs(value) > 100000000.0 -> {
                    format.format(value / 100000000) + "亿"
                }
                abs(value) > 10000.0 -> {
                    format.format(value / 10000) + "万"
                }
                else -> {
                    // Below every threshold the value is printed unscaled, still limited to
                    // `maximumFractionDigits` decimals.
                    format.format(value)
                }
            }

            return output
        }
    }
}
