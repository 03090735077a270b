package br.gov.bradebex.esus.cds.transport.dto.vacinacao;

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
}
