package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's parameters of the chart indicators, one bean per indicator. Each bean carries its
 * parameters as a list of named values with an on/off switch, and the time it was last changed,
 * which decides whether the local or the server copy wins when they are synced.
 */
public class AlgorithmDetailBean {

    private MaBean maBean;
    private BollBean bollBean;
    private BiasBean biasBean;
    private CciBean cciBean;
    private KdjBean kdjBean;
    private PsyBean psyBean;
    private RsiBean rsiBean;
    private WrBean wrBean;
    private MacdBean macdBean;
    private VolumeBean volumeBean;
    private AmountBean amountBean;

    public MaBean getMaBean() {
        return maBean;
    }

    public void setMaBean(MaBean maBean) {
        this.maBean = maBean;
    }

    public BollBean getBollBean() {
        return bollBean;
    }

    public void setBollBean(BollBean bollBean) {
        this.bollBean = bollBean;
    }

    public BiasBean getBiasBean() {
        return biasBean;
    }

    public void setBiasBean(BiasBean biasBean) {
        this.biasBean = biasBean;
    }

    public CciBean getCciBean() {
        return cciBean;
    }

    public void setCciBean(CciBean cciBean) {
        this.cciBean = cciBean;
    }

    public KdjBean getKdjBean() {
        return kdjBean;
    }

    public void setKdjBean(KdjBean kdjBean) {
        this.kdjBean = kdjBean;
    }

    public PsyBean getPsyBean() {
        return psyBean;
    }

    public void setPsyBean(PsyBean psyBean) {
        this.psyBean = psyBean;
    }

    public RsiBean getRsiBean() {
        return rsiBean;
    }

    public void setRsiBean(RsiBean rsiBean) {
        this.rsiBean = rsiBean;
    }

    public WrBean getWrBean() {
        return wrBean;
    }

    public void setWrBean(WrBean wrBean) {
        this.wrBean = wrBean;
    }

    public MacdBean getMacdBean() {
        return macdBean;
    }

    public void setMacdBean(MacdBean macdBean) {
        this.macdBean = macdBean;
    }

    public VolumeBean getVolumeBean() {
        return volumeBean;
    }

    public void setVolumeBean(VolumeBean volumeBean) {
        this.volumeBean = volumeBean;
    }

    public AmountBean getAmountBean() {
        return amountBean;
    }

    public void setAmountBean(AmountBean amountBean) {
        this.amountBean = amountBean;
    }

    /**
     * One parameter of an indicator: its name, value and whether the line it draws is shown
     * (onOff 1) or hidden (0).
     */
    public static class ADIBean {

        private String name;
        private int value;
        @SerializedName("on_off")
        private int onOff;

        public ADIBean() {
        }

        public ADIBean(String name, int value, int onOff) {
            this.name = name;
            this.value = value;
            this.onOff = onOff;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }
    }

    /**
     * The parameters of one indicator (type names it) and when they were last changed.
     */
    public static class BaseBean {

        private String type;
        private long update_time;
        private List<ADIBean> list;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }

        public List<ADIBean> getList() {
            return list;
        }

        public void setList(List<ADIBean> list) {
            this.list = list;
        }

        /** The parameter of that name, or null when the indicator has none. */
        protected ADIBean find(String name) {
            if (list != null) {
                for (ADIBean bean : list) {
                    if (bean != null && name.equals(bean.getName())) {
                        return bean;
                    }
                }
            }
            return null;
        }

        /** The value of the parameter of that name, 0 when it is missing. */
        protected int valueOf(String name) {
            ADIBean bean = find(name);
            return bean == null ? 0 : bean.getValue();
        }
    }

    /**
     * Parameters of the moving averages.
     */
    public static class MaBean extends BaseBean {

        public ADIBean getMa1() {
            return find("ma1");
        }

        public ADIBean getMa2() {
            return find("ma2");
        }

        public ADIBean getMa3() {
            return find("ma3");
        }

        public ADIBean getMa4() {
            return find("ma4");
        }

        public ADIBean getMa5() {
            return find("ma5");
        }

        public ADIBean getMa6() {
            return find("ma6");
        }

        public ADIBean getMa7() {
            return find("ma7");
        }

    }

    /**
     * Parameters of the Bollinger bands.
     */
    public static class BollBean extends BaseBean {

        public int getN() {
            return valueOf("n");
        }

        public int getK() {
            return valueOf("k");
        }

        /** The parameters as the chart label shows them, "(20,2)". */
        public String getSettingString() {
            return "(" + getN() + "," + getK() + ")";
        }

    }

    /**
     * Parameters of the bias.
     */
    public static class BiasBean extends BaseBean {

        public ADIBean getB1() {
            return find("b1");
        }

        public ADIBean getB2() {
            return find("b2");
        }

        public ADIBean getB3() {
            return find("b3");
        }

    }

    /**
     * Parameters of the commodity channel index.
     */
    public static class CciBean extends BaseBean {

        public ADIBean getCcin() {
            return find("ccin");
        }

    }

    /**
     * Parameters of the stochastic KDJ.
     */
    public static class KdjBean extends BaseBean {

        public int getN() {
            return valueOf("n");
        }

        public int getM1() {
            return valueOf("m1");
        }

        public int getM2() {
            return valueOf("m2");
        }

    }

    /**
     * Parameters of the psychological line.
     */
    public static class PsyBean extends BaseBean {

        public ADIBean getPsy() {
            return find("psy");
        }

        public ADIBean getPsyMa() {
            return find("psyMa");
        }

    }

    /**
     * Parameters of the relative strength index.
     */
    public static class RsiBean extends BaseBean {

        public ADIBean getRsis() {
            return find("rsis");
        }

        public ADIBean getRsil() {
            return find("rsil");
        }

        public ADIBean getRsim() {
            return find("rsim");
        }

    }

    /**
     * Parameters of the Williams %R.
     */
    public static class WrBean extends BaseBean {

        public ADIBean getWrs() {
            return find("wrs");
        }

        public ADIBean getWrl() {
            return find("wrl");
        }

    }

    /**
     * Parameters of the MACD.
     */
    public static class MacdBean extends BaseBean {

        public int getS() {
            return valueOf("s");
        }

        public int getL() {
            return valueOf("l");
        }

        public int getM() {
            return valueOf("m");
        }

    }

    /**
     * Parameters of the volume averages.
     */
    public static class VolumeBean extends BaseBean {

        public ADIBean getV1() {
            return find("v1");
        }

        public ADIBean getV2() {
            return find("v2");
        }

    }

    /**
     * Parameters of the amount averages.
     */
    public static class AmountBean extends BaseBean {

        public ADIBean getA1() {
            return find("a1");
        }

        public ADIBean getA2() {
            return find("a2");
        }

    }
}
