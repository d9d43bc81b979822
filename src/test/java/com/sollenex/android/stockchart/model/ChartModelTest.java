package com.sollenex.android.stockchart.model;

import com.rensara.framework.base.json.GsonProvider;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ChartModelTest {

    @Test
    public void indicatorParametersAreFoundByName() {
        AlgorithmDetailBean detail = GsonProvider.getGson().fromJson("{\"maBean\":{\"type\":\"ma\",\"update_time\":5,"
                + "\"list\":[{\"name\":\"ma1\",\"value\":5,\"on_off\":1},{\"name\":\"ma2\",\"value\":10,\"on_off\":0}]},"
                + "\"kdjBean\":{\"list\":[{\"name\":\"n\",\"value\":9},{\"name\":\"m1\",\"value\":3}]}}", AlgorithmDetailBean.class);
        assertEquals(5, detail.getMaBean().getMa1().getValue());
        assertEquals(0, detail.getMaBean().getMa2().getOnOff());
        assertNull(detail.getMaBean().getMa7());
        assertEquals(9, detail.getKdjBean().getN());
        assertEquals(0, detail.getKdjBean().getM2());
        assertEquals(5L, detail.getMaBean().getUpdate_time());
    }

    @Test
    public void aStockTypeUsesItsOwnIndicatorsElseTheDefault() {
        KlineTimeSharingSetting setting = new KlineTimeSharingSetting();
        assertEquals(Collections.emptyList(), setting.getBottomIndicatorList(11));
        setting.setBottomIndicatorList(Arrays.asList("VOL", "MACD"));
        Map<Integer, List<String>> own = new HashMap<>();
        own.put(30, Collections.singletonList("VOL"));
        setting.setBottomIndicatorsByType(own);
        assertEquals(Arrays.asList("VOL", "MACD"), setting.getBottomIndicatorList(11));
        assertEquals(Collections.singletonList("VOL"), setting.getBottomIndicatorList(30));
    }

    @Test
    public void aChangeIsKeyedByItsMinute() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            DyNamicData change = new DyNamicData();
            change.setTimestamp(1700000000000L + 59_000L);
            assertEquals("202311142214", change.getYMDHM());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
