/*
 * Receiving side of the bid exchange. fastjson fills a token, a list of seat bids (each holding
 * bids with a price, a win URL and a loss URL) and a no-bid reason.
 */
package unnamed;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BidResponse {

    @JSONField(name = "token")
    public String token;
    @JSONField(name = "seatbid")
    public List<SeatBid> seatBids;
    @JSONField(name = "nbr")
    public String noBidReason;

    public static class SeatBid {

        @JSONField(name = "bid")
        public List<Bid> bids;

        public static class Bid {
            /**
             * Kept as a String, so no numeric parsing happens during deserialization.
             */
            @JSONField(name = "price")
            public String price;
            @JSONField(name = "lurl")
            public String lossUrl;
            @JSONField(name = "nurl")
            public String winUrl;
        }
    }
}
