/*
 * Does calendar and time-of-angle arithmetic. deltatT gives a per-year correction in seconds, and
 * getJD turns a date into a Julian Day number. low, middle and high evaluate one angle series in t
 * with a growing number of terms. qi_low inverts that series to find when the angle equals W, and
 * main turns the result back into year, month and fractional day.
 */
package com.dordenia.app.timeflow.common.tools;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class NewClass {
    /**
     * Initializers run in order, so each of t1 to t3 refines the one before by the angle gap
     * divided by a rate; low is divided by 10000000 here because, unlike middle and high, it
     * returns an unscaled value.
     */
    double W = 0;
    double V0 = 628.331965331800;
    double t0 = 0;
    double t1 = t0 + (W - low(t0) / 10000000) / V0;
    double t2 = (t1) + (W - middle((t1))) / V1(t1);
    double t3 = (t2) + (W - high((t2))) / V1((t2));
    /**
     * Equals getJD(2000, 1, 1.5).
     */
    long J2000 = 2451545;

    /**
     * 计算deltaT秒
     *
     * @param year 年份
     */
    public double deltatT(int year) {
        // Each branch is a polynomial in years from its own base year; lower bounds are exclusive
        // and upper bounds inclusive, and years up to 1900 or above 2150 take the last formula.
        double t1 = 0, t2 = 0, t3 = 0, t4 = 0, t5 = 0;
        if (year > 1900 && year <= 1920) {
            t1 = year - 1900;
            t2 = (year - 1900) * (year - 1900);
            t3 = (year - 1900) * (year - 1900) * (year - 1900);
            t4 = (year - 1900) * (year - 1900) * (year - 1900) * (year - 1900);
            return -2.79 + 1.494119 * t1 - 0.0598939 * t2 + 0.0061966 * t3 - 0.000197 * t4;

        } else if (year > 1920 && year <= 1940) {
            t1 = year - 1920;
            t2 = (year - 1920) * (year - 1920);
            t3 = (year - 1920) * (year - 1920) * (year - 1920);
            return 21.20 + 0.84493 * t1 - 0.076100 * t2 + 0.0020936 * t3;

        } else if (year > 1940 && year <= 1960) {
            t1 = year - 1950;
            t2 = (year - 1950) * (year - 1950);
            t3 = (year - 1950) * (year - 1950) * (year - 1950);
            return 29.07 + 0.407 * t1 - (t2 / 233) + (t3 / 2547);

        } else if (year > 1960 && year <= 1985) {
            t1 = year - 1975;
            t2 = (year - 1975) * (year - 1975);
            t3 = (year - 1975) * (year - 1975) * (year - 1975);
            return 45.45 + 1.067 * t1 - (t2 / 260) - (t3 / 718);

        } else if (year > 1985 && year <= 2005) {
            t1 = year - 2000;
            t2 = (year - 2000) * (year - 2000);
            t3 = (year - 2000) * (year - 2000) * (year - 2000);
            t4 = (year - 2000) * (year - 2000) * (year - 2000) * (year - 2000);
            t5 = (year - 2000) * (year - 2000) * (year - 2000) * (year - 2000) * (year - 2000);
            return 63.86 + 0.3345 * t1 - 0.060374 * t2 + 0.0017275 * t3 + 0.000651814 * t4 + 0.00002373599 * t5;

        } else if (year > 2005 && year <= 2050) {
            t1 = year - 2000;
            t2 = (year - 2000) * (year - 2000);
            return 62.92 + 0.32217 * t1 + 0.005589 * t2;

        } else if (year > 2050 && year <= 2150) {
            // The last term vanishes at 2150, so this branch meets the final one there: -20 + 32 *
            // 3.3 * 3.3 = 328.48.
            return -20 + 32 * ((year - 1820) / 100.0) * ((year - 1820) / 100.0) - 0.5628 * (2150 - year);

        } else {
            return -20 + 32 * ((year - 1820) / 100.0) * ((year - 1820) / 100.0);
        }

    }

    /**
     * @param day 注意，日里有小数点，不然int丢失精度
     */
    public double getJD(int year, int month, double day) {
        int y, m;
        double d;
        // January and February count as months 13 and 14 of the previous year. The Gregorian
        // century correction is added from 1582-10-15 on, so getJD(2000, 1, 1.5) gives 2451545.0.
        y = (month == 1 || month == 2) ? (year - 1) : year;
        m = (month == 1 || month == 2) ? (month + 12) : month;
        d = day;
        // For 2000-01-1.5: y=1999, m=13, b=2-19+4=-13, and 2452653+428+1.5-13-1524.5 gives
        // 2451545.0.
        int b = (year > 1582 || (year == 1582 && (month > 10 || (month == 10 && day >= 15)))) ? 2 - y / 100 + y / 400 : 0;
        // 计算公式 JD←365.25*(y+4716)+FIX(30.6001*(m+1))+d-1524.5
        return (long) (365.25 * (y + 4716)) + (long) (30.6001 * (m + 1)) + d + b - 1524.5;
    }

    /**
     * 访问函数V1（秒差计算的辅助函数）
     */
    public double V1(double t) {
        // Rate that divides the angle gaps for t2 and t3: a constant near V0 plus a periodic term
        // of amplitude 21.
        return 628.332 + 21 * sin(1.527 + 628.307585 * t);
    }

    /**
     * 低精度计算
     */
    public double low(double t) {
        return 48950621.66 + 6283319653.318 * t;
    }

    /**
     * 中精度计算
     */
    public double middle(double t) {
        // Adds a quadratic term and two periodic terms to low's linear series, then scales by 10^7
        // so the result compares directly with W.
        return (48950621.66 + 6283319653.318 * t + 53 * t * t + 334116 * cos(4.67 + 628.307585 * t) + 2061 * cos(2.678 + 628.3076 * t) * t) / 10000000;
    }

    /**
     * 高精度计算
     */
    public double high(double t) {
        double ht2 = t * t;
        double ht3 = ht2 * t;
        double ht4 = ht3 * t;
        return (48950621.66 + 6283319653.318 * t + 52.9674 * ht2 + 0.00432 * ht3 - 0.001124 * ht4 + 334166 * cos(4.669257 + 628.307585 * t) + 3489 * cos(4.6261 +
                1256.61517 * t) + 350 * cos(2.744 + 575.3385 * t) + 342 * cos(2.829 + 0.3523 * t) + 314 * cos(3.628 + 7771.3771 * t) + 268 * cos(4.418 + 786.0419 * t) + 234 * cos(6.135 +
                393.021 * t) + 132 * cos(0.742 + 1150.677 * t) + 127 * cos(2.037 + 52.9691 * t) + 120 * cos(1.11 + 157.7344 * t) + 99 * cos(5.23 + 588.493 * t) + 90 * cos(2.05 +
                2.63 * t) + 86 * cos(3.51 + 39.815 * t) + 78 * cos(1.18 + 522.369 * t) + 75 * cos(2.53 + 550.755 * t) + 51 * cos(4.58 + 1884.923 * t) + 49 * cos(4.21 + 77.552 * t) + 36 *
                cos(2.92 + 0.07 * t) + 32 * cos(5.85 + 1179.063 * t) + 28 * cos(1.9 + 79.63 * t) + 27 * cos(0.31 + 1097.71 * t) + 2060.6 * cos(2.67823 + 628.307585 * t) * t + 43 * cos(
                2.635 + 1256.6152 * t) * t + 8.72 * cos(1.072 + 628.3076 * t) * ht2 - 994 - 834 * sin(2.1824 - 33.75705 * t) - 64 * sin(3.5069 + 1256.66393 * t)) / 10000000d;
    }


    /**
     * 根据角度W计算对应时刻（低精度）
     */
    private double qi_low(double W) {
        // v is the linear coefficient divided by 10^7, so the first guess for t solves only the
        // linear part.
        double v = 628.3319653318;
        double t = (W - 4.895062166) / v;//W 对应时间
        /** 第一次修正t*/
        t -= (53 * t * t + 334116 * cos(4.67 + 628.307585 * t) + 2061 * cos(2.678 + 628.3076 * t) * t) / v / 10000000;
        /** 按修正后的t计算角度L*/
        double L = 48950621.66 + 6283319653.318 * t + 53 * t * t + 334166 * cos(4.669257 + 628.307585 * t) + 3489 * cos(4.6261 + 1256.61517 * t) + 2060.6 * cos(
                2.67823 + 628.307585 * t) * t - 994 - 834 * sin(2.1824 - 33.75705 * t);
        /** 用角度差除以角速度再次修正t，并扣除deltaT*/
        t -= (L / 10000000d - W) / 628.332 + (32 * (t + 1.8) * (t + 1.8) - 20) / 86400 / 36525;
        // The subtracted (t+1.8) term equals (year-1820)/100 when t counts centuries from 2000,
        // the form of deltatT's last branch; 36525 turns centuries into days and 8/24 adds 8
        // hours.
        return t * 36525 + 8d / 24;
    }



    /**
     * Prints the date at which qi_low's angle is 0 by running the inverse of getJD.
     */
    public static void main(String[] args) {
        NewClass nw = new NewClass();

        // qi_low already removes deltaT, so its result is used as is.
        double JD = nw.J2000 + nw.qi_low(0);
        /* JD加0.5后拆分为整数日和小数日*/
        double Z_ = JD + 0.5;

        long Z = (long) Z_;//整数日
        long A = 0;
        double F = Z_ - (Z);//小数日

        // Day numbers below 2299161 get no Gregorian correction; the rest add back what getJD's b
        // removed.
        if (Z < 2299161) {
            A = Z;
        } else {
            // For JD 2451545.0: Z=2451545, F=0.5, temp_=15, A=2451558, B=2453082, C=6715,
            // D=2452653, E=14, giving d=1.5, m=1, y=2000.
            long temp_ = (long) ((Z - 1867216.25) / 36524.25);
            A = Z + 1 + temp_ - temp_ / 4;
        }
        //以下根据A计算D，M，Y
        long B = A + 1524;
        long C = (long) ((B - 122.1) / 365.25);
        long D = (long) (365.25 * C);
        long E = (long) ((B - D) / 30.6001);

        double d = B - D - (long) (30.6001 * E) + F;
        long m = 0;
        // E below 14 gives March to December, while 14 and 15 give January and February, which
        // belong to the following year, hence C-4715.
        if (E < 14) {
            m = E - 1;
        }
        if (E == 14 || E == 15) {
            m = E - 13;
        }

        long y = 0;
        if (m > 2) {
            y = C - 4716;
        }
        if (m == 1 || m == 2) {
            y = C - 4715;
        }

        System.out.println("m:" + m);
        System.out.println("y:" + y);
        System.out.println("d:" + d);

    }
}
