/*
 * Lombok bean for a vaccination record, holding the single-lotação header, the uuid, tpCdsOrigem
 * and a list of per-citizen children, each with its own vaccine rows.
 */
package br.gov.bradebex.esus.cds.transport.dto.vacinacao;

import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de vacinação (FV).
 */
@Getter
@Setter
public class FichaVacinacaoMasterTransport {

	private List<FichaVacinacaoChildTransport> vacinacoes;

	private UnicaLotacaoHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tpCdsOrigem;
}
