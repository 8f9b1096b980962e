/*
 * Bundles one exchange with a PKKB node: the target node, the outgoing request Fifo, an optional
 * callback and whether an answer is expected. It also holds the answer, Result and State, which
 * are filled in later through setters. Static factories build the read-all-indexes, device-type
 * detection and string read/write requests using PkkbMaster. The request and answer getters return
 * clone() of the stored Fifo rather than the field itself.
 */
package dataFlow;

import SoldeNor.Fifo;

import PKKB.PkkbIndexMap;
import PKKB.PkkbMaster;
import PKKB.PkkbString;

import elraVel.PkkbNode;

public class DataKit {
    public enum Result {NONE, FULL_PROCESSED, ERROR, TIMEOUT, ACK_TRUE, ACK_FALSE}

    public enum State  {SPAWN, SENDING, RECEIVING, PROCESSED}

    protected PkkbNode devNode=null;  //we obiekcie beda wszystkie dane
    protected Fifo dataRequest=null;
    private Fifo dataAnswer=null;
    protected DataIncomingIndicator dataIndicator=null;
    private Result result = Result.NONE;
    private State state= State.SPAWN;
    /**
     * Defaults to true; only the three-argument constructor with a boolean can set it to false.
     */
    boolean answerDemand = true;

    public DataKit(PkkbNode device) {
        // With no request, getDataRequest() cannot be used, because it calls clone() on a null
        // field.
        this.devNode =device;
        // request is null
    }

    public DataKit(PkkbNode device, Fifo request) {
        this.devNode =device;
        this.dataRequest =request;
    }
    public DataKit(PkkbNode device, Fifo request, boolean answerDemand) {
        this.devNode =device;
        this.dataRequest =request;
        this.answerDemand = answerDemand;
    }

    public DataKit(PkkbNode device, Fifo request, DataIncomingIndicator ind) {
        this.devNode =device;
        this.dataRequest =request;
        this.dataIndicator = ind;
        this.answerDemand = true;
    }

    public PkkbNode getDev() {
        return devNode;
    }

    public Fifo getDataRequest()
    {
        return dataRequest.clone();
   }

    public Fifo getDataAnswer()
    {
        // Requires setDataAnswer() first; until then dataAnswer is null and clone() throws
        // NullPointerException.
        return dataAnswer.clone();
    }

    public DataIncomingIndicator getDataIndicator()
    {
        return dataIndicator;
    }

    public Result getResult() {
        return result;
    }

    public State getState() {
        return state;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setDataAnswer(Fifo dataAnswer) { this.dataAnswer = dataAnswer; }

    // TU TWORZYMY REQUESTY SPECYFICZNE
    // W ZALEZNOSCI DO KOGO
    public static DataKit makeReadAllIndexes(PkkbNode node)
    {
        // Reads the block from index 0 up to the device's maximum index. The node's device must
        // supply an IndexMap, so this cannot be used for the station node, whose getIndexMap()
        // returns null.
        DataKit de = new DataKit(node,
                PkkbMaster.readIndexesBlock((byte)0
                        ,node.getPkDev().getIndexMap().getMaxIndex().getValue()));
        return de;
    }

    public static DataKit makeDetectKbType(PkkbNode node)
    {
        // Requests only the single byte at INDEX_DEVICE_TYPE.
        DataKit de = new DataKit(node,
                PkkbMaster.readIndex1Byte(PkkbIndexMap.INDEX_DEVICE_TYPE.getValue()));

        return de;
    }

    public static DataKit makeReadString(PkkbNode node, PkkbString strIndex)
    {
        return new DataKit(node,
                PkkbMaster.readIndexString(strIndex.getValue()));
    }

    public static DataKit makeWriteString(PkkbNode node, PkkbString strIndex)
    {
        // The value written is the string currently held in the node's data block at the same
        // index.
        return new DataKit(node,
                PkkbMaster.writeIndexString(strIndex.getValue(),
                        node.getDataBlock().getString(strIndex.getValue())));
    }


    public boolean hasDataIndicator() {
        if(dataIndicator != null)return true;
        return false;
    }

    public boolean isProcessed()
    {
        if(getState()==State.PROCESSED)return true;
        return false;
    }

    //czy pyta sie o odpowiedz
    public boolean isAnswerDemand()
    {
        return answerDemand;
    }
}
