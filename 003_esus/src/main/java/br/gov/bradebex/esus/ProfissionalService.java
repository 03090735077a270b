package br.gov.bradebex.esus;

import java.util.List;

/**
 * Looks up a professional's CNS history starting from any CNS that professional ever had.
 */
public interface ProfissionalService {

	/**
	 * Todos os CNS que teve o profissional que tem ou teve o CNS dado (o próprio incluído); vazia
	 * quando nenhum profissional o teve.
	 */
	List<String> getHistoricoCnsProfissionalByCns(String cns);
}
