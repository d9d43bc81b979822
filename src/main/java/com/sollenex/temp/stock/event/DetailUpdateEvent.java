package com.sollenex.temp.stock.event;

import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.TradeTick;

import java.util.List;

/**
 * New trade ticks of one stock: a single new tick, or a snapshot that replaces the list (or, when
 * incremental, adds older ticks to it).
 */
public class DetailUpdateEvent {
    public List<TradeTick> ticks;
    public QuoteUpdateHours hours;
    public String symbol;
    public boolean fromHttp;
    public boolean snapshot;
    public boolean incremental;

    public DetailUpdateEvent(List<TradeTick> ticks) {
        this.ticks = ticks;
    }

    public DetailUpdateEvent(List<TradeTick> ticks, QuoteUpdateHours hours) {
        this.ticks = ticks;
        this.hours = hours;
    }
}
