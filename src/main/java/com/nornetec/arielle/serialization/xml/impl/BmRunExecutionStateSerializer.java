/*
 * Maps a BmRunExecutionState to and from an execution_state element. The element holds the FSM
 * state name in an attribute plus optional looping-counter and workload-index children. The
 * Document overload finds that element under the benchmark root and returns
 * BmRunExecutionState.INVALID_STATE when it is absent.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BmRunExecutionStateSerializer {

  public static Element serializeBmRunExecutionState(
      Document document, BmRunExecutionState bmRunExecutionState) {

    Element stateNode = document.createElement("execution_state");
    stateNode.setAttribute("fsm_state", bmRunExecutionState.getFsmState().name());

    // Counters of zero or below are not written, and the reader defaults missing children to 0. So
    // a counter of 0 round-trips unchanged, but a negative counter reads back as 0.
    if (bmRunExecutionState.getLoopingCounter() > 0) {
      Element newNode = document.createElement("looping_counter");
      newNode.setTextContent(Integer.toString(bmRunExecutionState.getLoopingCounter()));
      stateNode.appendChild(newNode);
    }

    if (bmRunExecutionState.getCurrentWorkloadIndex() > 0) {
      Element newNode = document.createElement("current_workload_index");
      newNode.setTextContent(Integer.toString(bmRunExecutionState.getCurrentWorkloadIndex()));
      stateNode.appendChild(newNode);
    }

    return stateNode;
  }

  public static BmRunExecutionState deserializeBmRunExecutionState(Element stateElement) {

    String fsmStateName = stateElement.getAttribute("fsm_state");
    // The attribute must match an enum constant name exactly; an absent attribute reads as an
    // empty string and valueOf throws IllegalArgumentException.
    final BmRunExecutionFsmState fsmState = BmRunExecutionFsmState.valueOf(fsmStateName);

    Element loopCounterElem = XmlUtil.findSingleChildElement(stateElement, "looping_counter");
    int loopCounter = 0;
    if (loopCounterElem != null) {
      // Non-numeric or surrounding-whitespace text here surfaces as NumberFormatException from
      // parseInt; the same applies to the workload index below.
      loopCounter = Integer.parseInt(loopCounterElem.getTextContent());
    }

    Element workloadIndexElem =
        XmlUtil.findSingleChildElement(stateElement, "current_workload_index");
    int currentWorkloadIndex = 0;
    if (workloadIndexElem != null) {
      currentWorkloadIndex = Integer.parseInt(workloadIndexElem.getTextContent());
    }

    return new BmRunExecutionState(fsmState, loopCounter, currentWorkloadIndex);
  }

  public static BmRunExecutionState deserializeBmRunExecutionState(Document document) {

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
    Element stateElem = XmlUtil.findSingleChildElement(benchmarkNode, "execution_state");

    if (stateElem != null) {
      return deserializeBmRunExecutionState(stateElem);
    }

    return BmRunExecutionState.INVALID_STATE;
  }
}
