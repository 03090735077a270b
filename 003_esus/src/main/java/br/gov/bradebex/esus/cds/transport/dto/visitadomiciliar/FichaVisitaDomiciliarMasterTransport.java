package br.gov.bradebex.esus.cds.transport.dto.visitadomiciliar;

import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de visita domiciliar (FVD).
 */
@Getter
@Setter
public class FichaVisitaDomiciliarMasterTransport {

	private UnicaLotacaoHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;

	private List<FichaVisitaDomiciliarChildTransport> visitasDomiciliares;

	/** A ficha tem um só uuid: o mesmo de getUuidFicha(). */
	public String getUuid() {
		return uuidFicha;
	}
}
